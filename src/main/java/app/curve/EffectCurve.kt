/*
 * One function class serves four particle callbacks, picked by the id passed at construction. Any
 * id other than 2, 3 and 11 takes the 100-update step.
 */
package app.curve

import app.effect.Particle

/**
 * Life and update functions of the particle effects, chosen by id. Ids 2 and 11 return a
 * particle's remaining life; ids 3 and 12 advance it by one update. 2 and 3 (results screen) last
 * 50 updates, 11 and 12 (win sparks) 100.
 */
class EffectCurve(val id: Int) : (Particle) -> Any? {
    override fun invoke(particle: Particle): Any? {
        return when (id) {
            // Life falls linearly from 1 at age 0 to 0 at age 50; for example, age 25 gives 0.5.
            // Past age 50 it goes negative.
            2 -> 1.0f - particle.age / 50.0f
            3 -> step(particle, 50.0f)
            11 -> 1.0f - particle.age / 100.0f
            else -> step(particle, 100.0f)
        }
    }

    /**
     * The particle ages by one, drifts by its direction (moved in world space, so its scale does
     * not change the step) and its points shrink from 0.05 to 0 over duration updates.
     */
    private fun step(particle: Particle, duration: Float) {
        particle.age += 1.0f
        particle.position.add(particle.direction)
        val matrix = particle.modelMatrix
        val direction = particle.direction.values
        matrix[12] += direction[0]
        matrix[13] += direction[1]
        matrix[14] += direction[2]
        // For example, duration 100 and age 40 give 0.05 × 0.6 = 0.03.
        particle.speed = 0.05f * (1.0f - particle.age / duration)
    }
}
