/*
 * Singleton whose method maps each of a fixed list of 32 integer codes to a character through
 * CharCodeMapper.codeToChar and joins them into one string.
 */
package tech.jalvalor.core_sdk.core;

import androidx.annotation.Keep;

import app.ads.CharCodeMapper;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class CodeTableHolder {
    public static final CodeTableHolder instance = new CodeTableHolder();

    // Character codes joined into the returned string
    @Keep
    @NotNull
    public final String z$core_sdk_release() {
        // The separator is empty, so the result has exactly one character per code, 32 in all.
        return CollectionsKt.joinToString$default(CollectionsKt.p(new Integer[]{48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48}), "", null, null, 0, null, CharCodeMapper.codeToChar, 30, null);
    }
}
