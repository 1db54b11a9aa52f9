// Stand-in for Unity's UnityPlayer class: the game's Unity build supplies the real one. It holds
// only the member that PlatformUtil reads, the activity that Unity sets before calling it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;
}
