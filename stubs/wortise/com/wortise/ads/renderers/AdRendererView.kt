// Local stand-in for the Wortise ad SDK, not the real SDK (no registry serves it): the view that renders an ad response,
// and its render-result callback under the SDK's shrunk name (b_2.b(view, response, error)).
package com.wortise.ads.renderers

import com.wortise.ads.AdResponse

class AdRendererView

object b_2 {
    @JvmStatic
    fun b(view: AdRendererView, response: AdResponse, error: q2.c_2?): Any = Unit
}
