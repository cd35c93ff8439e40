// Local stand-in (not the real SDK) for a Wortise ad SDK render error under its shrunk name (no registry serves it).
package q2

class c_2
