// Stand-in for two Play services types that ParticleEffect's dead factory kind injects (shrunk
// names; no registry serves them).
package m0

interface s_2

interface i_2
