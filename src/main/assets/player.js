// The video player of video_ad*.html: playback, quartiles, skip countdown, mute and clicks,
// each reported to the SDK's "android" interface. countdownPaused is set by the SDK while the
// activity is paused.
var countdownPaused = true;
var begun = false, started = false, elapsed = 0, skipAfter = 0;
var reached = [false, false, false];
var video = document.getElementById('video');

function beginVideo(skipOffset, autoplay) {
    if (begun) return;
    begun = true;
    skipAfter = skipOffset;
    countdownPaused = false;
    video.addEventListener('playing', function () {
        if (started) return;
        started = true;
        android.trackImpression();
        android.trackStart(video.duration || 0);
    });
    video.addEventListener('timeupdate', function () {
        var part = video.duration ? video.currentTime / video.duration : 0;
        if (part >= 0.25 && !reached[0]) { reached[0] = true; android.trackFirstQuartile(); }
        if (part >= 0.5 && !reached[1]) { reached[1] = true; android.trackMidPoint(); }
        if (part >= 0.75 && !reached[2]) { reached[2] = true; android.trackThirdQuartile(); }
    });
    video.addEventListener('ended', function () {
        android.trackCompleteVideo();
        showSkip('Close');
    });
    video.addEventListener('click', function () { android.handleClickVideo(); });
    setInterval(function () {
        if (countdownPaused || !started) return;
        elapsed++;
        var left = skipAfter - elapsed;
        document.getElementById('countdown').textContent = left > 0 ? left : '';
        if (left <= 0) showSkip('Skip');
    }, 1000);
    if (autoplay) video.play();
}

function showSkip(label) {
    var skip = document.getElementById('skip');
    skip.textContent = label;
    skip.style.display = 'block';
}

function toggleMute() {
    video.muted = !video.muted;
    document.getElementById('mute').textContent = video.muted ? 'Sound off' : 'Sound on';
    if (video.muted) android.muteAudio(); else android.unMuteAudio();
}

// The inline (MREC) page has no SDK call to begin: it starts by itself, muted, once loaded.
if (/style_mrec\.css$/.test(document.querySelector('link').getAttribute('href'))) {
    video.muted = true;
    document.getElementById('mute').textContent = 'Sound off';
    beginVideo(0, true);
}
