/*
 * Tab titles and request keys indexed by tabType: 0 followers, 1 following.
 */
package com.oblavex.app.userprofile.followinfolist;

class FollowTabs {
    static final String[] followTitles = {"Followers","Following"};
    static final String[] followKeys = {"followers","following"};
}
