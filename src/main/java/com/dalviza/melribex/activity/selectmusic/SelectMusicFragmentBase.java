/*
 * Base for fragments that pass a chosen track to SelectMusicActivity's audio subject.
 */
package com.dalviza.melribex.activity.selectmusic;

import android.app.Activity;

import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.fragment.RxBaseFragment;

public abstract class SelectMusicFragmentBase
        extends RxBaseFragment {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time guarantees that publishAudio's cast to SelectMusicActivity
        // succeeds.
        if (!(activity instanceof SelectMusicActivity)) {
            throw new RuntimeException("SelectMusicFragment should only be used within SelectMusicActivity");
        }
    }

    protected void publishAudio(AudioInfo audioInfo) {
        ((SelectMusicActivity) getActivity()).getAudioSubject().onNext(audioInfo);
    }
}
