/*
 * Keeps one process-wide pair of strings, a module and keywords, reached through getInstance. The
 * setters return that same instance so calls can be chained, and values stay until overwritten.
 */
package com.ss.android.ugc.live.shortvideo;

public class MusicCutEnterInfo {
    private String mModule;
    private String mKeyWords;

    private MusicCutEnterInfo() {
    }

    public static MusicCutEnterInfo getInstance() {
        return EnterInfoHolder.INSTANCE;
    }

    public String getModule() {
        return mModule;
    }

    public MusicCutEnterInfo setModule(String module) {
        mModule = module;
        return this;
    }

    public String getKeyWords() {
        return mKeyWords;
    }

    public MusicCutEnterInfo setKeyWords(String keyWords) {
        mKeyWords = keyWords;
        return this;
    }

    /**
     * The holder class loads only on the first getInstance call, so the instance is built lazily
     * and once.
     */
    private static class EnterInfoHolder {
        private static final MusicCutEnterInfo INSTANCE = new MusicCutEnterInfo();
    }
}
