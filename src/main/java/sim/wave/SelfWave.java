/*
 * Builds a wave for a bullet this robot fired. Power comes from the real bullet when one exists
 * and otherwise from the gun decision; the heading and the virtual rays come from that decision.
 */
package sim.wave;

import gun.GunDecision;

import java.awt.geom.Point2D;
import java.util.Map;

import math.Vect2d;

import robocode.Bullet;

import sim.Data;

public class SelfWave extends Wave {
    public Bullet bullet;
    public String selectedGunKey;
    public String targetName;

    public SelfWave(Bullet bullet, Point2D.Double center, long tick, GunDecision decision) {
        super(
                bullet == null ? decision.bulletPower : bullet.getPower(),
                center,
                Data.Robots.Self.Name,
                Vect2d.fromHeading(decision.selectedAbsoluteHeading),
                tick);
        this.bullet = bullet;
        this.selectedGunKey = decision.selectedGunKey;
        this.targetName = decision.targetName;
        // Each alternative bearing becomes a virtual ray, and a bearing with no color entry is
        // added uncolored.
        for (Map.Entry<String, Vect2d> virtualRay : decision.virtualBearings().entrySet()) {
            var color = decision.virtualRayColors().get(virtualRay.getKey());
            this.addVirtualRay(virtualRay.getKey(), virtualRay.getValue(), color);
        }
    }
}
