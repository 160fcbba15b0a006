/*
 * Wraps one int reward value, fixed at construction.
 */
package com.dorremex.multimediaplayer.objects;

public class ObjectRewardedVideoAdAction {

    private int reward;

    public ObjectRewardedVideoAdAction(int _reward) {
        reward = _reward;
    }

    public int getReward() {
        return reward;
    }

}
