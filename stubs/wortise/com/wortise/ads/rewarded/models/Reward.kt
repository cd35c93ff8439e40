// Local stand-in for the Wortise ad SDK, not the real SDK: only the members this game calls.
package com.wortise.ads.rewarded.models

/** Reward of a completed rewarded ad; the stand-in never grants one. */
class Reward
