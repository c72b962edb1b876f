/*
 * Reuses the Unwind screen, supplying R.raw.meditation as its audio resource.
 */
package com.talvevik.seeker;

import com.talvevik.R;
import com.talvevik.activity.Unwind;

public class RelaxActivity extends Unwind {

    @Override
    protected int getAudio() {
        return R.raw.meditation;
    }
}
