// MRAID for the RTB SDK's ad pages. The SDK sends its commands through mraid.fire(command):
// fireMraidReadyEvent, fireMraidStateChangeEvent?newAdState=<STATE>,
// fireMraidViewabilityChangeEvent?isVisibleState=<true/false>, open.
(function () {
    var state = 'loading', viewable = false, listeners = {};

    function emit(event, args) {
        (listeners[event] || []).slice().forEach(function (listener) { listener.apply(null, args || []); });
    }

    window.mraid = {
        getVersion: function () { return '3.0'; },
        getState: function () { return state; },
        getPlacementType: function () { return 'interstitial'; },
        isViewable: function () { return viewable; },
        addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
        removeEventListener: function (event, listener) {
            listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
        },
        open: function (url) { window.location.href = url; },
        close: function () { if (window.android && android.enableCloseActivity) android.enableCloseActivity(); },
        useCustomClose: function () {},
        fire: function (command) {
            var name = command.split('?')[0], query = command.split('?')[1] || '';
            if (name === 'fireMraidReadyEvent') {
                viewable = true;
                emit('ready');
                emit('viewableChange', [true]);
            } else if (name === 'fireMraidStateChangeEvent') {
                state = query.replace('newAdState=', '').toLowerCase();
                emit('stateChange', [state]);
            } else if (name === 'fireMraidViewabilityChangeEvent') {
                viewable = query === 'isVisibleState=true';
                emit('viewableChange', [viewable]);
            } else {
                emit(name);
            }
        }
    };
})();
