// Stand-in for the Wortise ad SDK (no registry serves it): an ad server response.
package com.wortise.ads

class AdResponse
