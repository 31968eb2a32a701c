package com.welsalin.pgs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welsalin.pgs.GoogleGameService.GameDataErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameServiceTest {

    private Activity activity;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Field instance = GoogleGameService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void load() {
        GoogleGameService.loadGameData((code, progress, data) -> results.addAll(Arrays.asList(code, progress, data)));
    }

    private void save(int progress, byte[] data) {
        GoogleGameService.saveGameData(progress, data, results::add);
    }

    @Test
    public void initializeReportsSignedOutThenSignInSucceeds() {
        GoogleGameService.initialize(activity, results::add);
        GoogleGameService.signIn(results::add);
        assertEquals(Arrays.asList(false, true), results);
    }

    @Test
    public void savedGameDataLoadsBack() {
        GoogleGameService.initialize(activity, null);
        GoogleGameService.signIn(null);
        byte[] data = {1, 2, 3, 42};
        save(7, data);
        load();
        assertEquals(Arrays.asList(GameDataErrorCode.OK, GameDataErrorCode.OK, 7), results.subList(0, 3));
        assertArrayEquals(data, (byte[]) results.get(3));
    }

    @Test
    public void deletedGameDataLoadsEmpty() {
        GoogleGameService.initialize(activity, null);
        GoogleGameService.signIn(null);
        save(7, new byte[] {1});
        GoogleGameService.deleteGameData();
        load();
        assertEquals(Arrays.asList(GameDataErrorCode.OK, GameDataErrorCode.OK, 0), results.subList(0, 3));
        assertArrayEquals(new byte[0], (byte[]) results.get(3));
    }

    @Test
    public void loadAndSaveNeedInitializeAndSignIn() {
        load();
        GoogleGameService.initialize(activity, null);
        save(1, new byte[] {1});
        load();
        assertEquals(Arrays.asList(GameDataErrorCode.NOT_INITIALIZED, -1, null, GameDataErrorCode.NOT_SIGN_IN,
                GameDataErrorCode.NOT_SIGN_IN, -1, null), results);
    }

    @Test
    public void unlockedAchievementShowsInAchievementUI() {
        GoogleGameService.initialize(activity, null);
        GoogleGameService.unlockAchievement("first_win");
        GoogleGameService.showAchievementUI();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(Collections.singletonList("first_win"), shown.getStringArrayListExtra("unlocked"));
    }
}
