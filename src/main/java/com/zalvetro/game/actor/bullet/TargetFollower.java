/*
 * A projectile of kind 6 with no movement or drawing of its own; it reports finished once its
 * attacker is null or dead.
 */
package com.zalvetro.game.actor.bullet;

import com.zalvetro.game.actor.AttackerSprite;

public final class TargetFollower extends Projectile {
	public AttackerSprite attacker;
	
	public TargetFollower(AttackerSprite attacker) {
		this.attacker = attacker;
		kind = 6;
	}

	@Override
	public final void tick(float alpha) {
		super.tick(alpha);
		
		if (attacker == null || attacker.dead) {
			finished = true;
		}
	}
}
