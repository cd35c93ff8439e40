// Local stand-in for the Wortise ad SDK, not the real SDK: only the members this game calls.
package com.wortise.ads

/** Revenue report of a shown ad; the stand-in never reports any. */
class RevenueData
