/*
 * Declares an empty support-library fragment; its only member is TAG.
 */
package com.lorsaria.frag.floor;

import android.support.v4.app.Fragment;

public class FloorContainerFrag extends Fragment {
    public static final String TAG = FloorContainerFrag.class.getSimpleName();

}
