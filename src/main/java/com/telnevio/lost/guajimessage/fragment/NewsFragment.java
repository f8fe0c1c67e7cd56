package com.telnevio.lost.guajimessage.fragment;

import android.support.v4.app.Fragment;

/**
 * Created by MainActivity but never shown: the pager has three pages.
 */
public class NewsFragment extends Fragment {
}
