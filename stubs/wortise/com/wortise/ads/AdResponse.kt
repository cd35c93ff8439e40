// Local stand-in for the Wortise ad SDK, not the real SDK (no registry serves it): an ad server response.
package com.wortise.ads

class AdResponse
