/*
 * Models an expanding bullet wave: a ring that grows by one bullet speed per tick around its fire
 * point, carrying the fired ray, optional virtual rays and per-enemy bearing sectors. Update must
 * run each tick before contains, intersects or drawing, since it advances the flight time and
 * rebuilds both rings and all rays. Sectors arrive through accumulateHitSector and may be frozen
 * by promoteToShadow. They are read back to find which virtual rays fell inside them.
 */
package sim.wave;

import execution.IDrawable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import math.Vect2d;

import robocode.Rules;
import robocode.util.Utils;

import sim.Data;
import sim.robot.Bot;
import sim.robot.Categories;

import util.Bounds;
import util.ColorX;
import util.Sector;

public class Wave implements IDrawable {
    public WaveKind status;
    public Point2D.Double center;
    public double outerRadius;
    public double bulletPower;
    public Vect2d bearing;
    protected final double _bulletVelocity;
    private long _flightTime;
    public String identifier;
    private final BulletRay _firedRay;
    private final HashMap<String, BulletRay> _virtualRays;
    private final HashMap<String, Color> _virtualRayColors;
    private final HashMap<String, Sector> _hitSectors;     // Live bearing windows for enemies
    private final HashMap<String, Sector> _shadowSectors;  // Hit sectors frozen by promoteToShadow.
    private final Ellipse2D.Double _innerRing;
    private final Ellipse2D.Double _outerRing;

    /**
     * Bullet speed follows Robocode's rule for the power, so power 2 gives 20 - 3 * 2 = 14 per
     * tick. The identifier joins the shooter name and the fire tick with "@".
     */
    public Wave(double bulletPower, Point2D.Double startPoint, String name, Vect2d heading, long tick) {
        _bulletVelocity = Rules.getBulletSpeed(bulletPower);
        this.bulletPower = bulletPower;
        this.bearing = heading;
        this.bearing.setMagnitude(_bulletVelocity);
        _firedRay = new BulletRay(startPoint, this.bearing);
        _virtualRays = new HashMap<>();
        _virtualRayColors = new HashMap<>();
        _hitSectors = new HashMap<>();
        _shadowSectors = new HashMap<>();
        _flightTime =  0;
        this.center = new Point2D.Double();
        this.center.setLocation(startPoint);
        this.status = WaveKind.Live;
        _innerRing = new Ellipse2D.Double(this.center.getX(), this.center.getY(), 0, 0);
        _outerRing = new Ellipse2D.Double(this.center.getX(), this.center.getY(), 0, 0);
        identifier = name + "@" + tick;

        // Every enemy alive at fire time gets a key with a null sector, so hasHitSector is already
        // true for it while getVirtualRayHits and hitSectorContainsBearing still find nothing.
        for(Bot enemy : Data.Robots.Enemies()) {
            if(enemy.is(Categories.Tags.Alive)) {
                _hitSectors.put(enemy.Name, null);
            }
        }
    }

    public void Update() {
        // The pre-increment means the first Update already counts one tick: with speed 14 the
        // inner radius becomes 14 and the outer 28, so the band between the rings is the distance
        // covered during the next tick.
        double innerRadius = ++_flightTime * _bulletVelocity;
        outerRadius = innerRadius + _bulletVelocity;
        double outerDiameter = 2 * outerRadius;
        double innerDiameter = 2 * innerRadius;
        _firedRay.Update();
        for(var ray : _virtualRays.values()) {
            ray.Update();
        }

        _innerRing.x = center.getX() - innerRadius;
        _innerRing.y = center.getY() - innerRadius;
        _innerRing.height = innerDiameter;
        _innerRing.width = innerDiameter;

        _outerRing.x = center.getX() - outerRadius;
        _outerRing.y = center.getY() - outerRadius;
        _outerRing.height = outerDiameter;
        _outerRing.width = outerDiameter;
    }

    /**
     * True once the whole box lies inside the inner ring, so every edge is within ground the wave
     * has already passed.
     */
    public boolean contains(Bounds box) {
        return box.insideCircle(_innerRing);
    }

    /**
     * Relies on edge-to-circle intersection points from Bounds, so a crossing of either ring
     * counts.
     */
    public boolean intersects(Bounds box) {
        return box.intersectsCircle(_outerRing) || box.intersectsCircle(_innerRing);
    }

    public double innerRadius() { return outerRadius - _bulletVelocity; }

    /**
     * Positive while the point lies beyond the outer ring, zero on it, and negative once the wave
     * front has passed it.
     */
    public double getOuterEdgeDistance(double x, double y) {
        return center.distance(x, y) - this.outerRadius;
    }

    public void addVirtualRay(String key, Vect2d bearing) {
        addVirtualRay(key, bearing, null);
    }

    /**
     * A null key or bearing is ignored. Each ray starts at the wave center with its length set to
     * the bullet speed. A repeated key replaces the earlier ray, while an earlier color stays
     * unless a new non-null color is given.
     */
    public void addVirtualRay(String key, Vect2d bearing, Color color) {
        if(key == null || bearing == null) {
            return;
        }
        Vect2d b = bearing.copy();
        b.setMagnitude(_bulletVelocity);
        _virtualRays.put(key, new BulletRay(center, b));
        if(color != null) {
            _virtualRayColors.put(key, color);
        }
    }

    public Map<String, BulletRay> virtualRays() { return Collections.unmodifiableMap(_virtualRays); }

    /**
     * Returns the keys of virtual rays whose bearing lies inside the live hit sector for the
     * target. An unknown target, a null placeholder or a promoted sector all give an empty list.
     */
    public List<String> getVirtualRayHits(String targetName) {
        var hitSector = _hitSectors.get(targetName);
        if(hitSector == null) {
            return Collections.emptyList();
        }
        var hits = new ArrayList<String>();
        for(var entry : virtualRays().entrySet()) {
            double rayBearing = getRayBearing(entry.getValue());
            if(hitSector.containsBearing(rayBearing)) {
                hits.add(entry.getKey());
            }
        }
        return hits;
    }

    public boolean hasHitSector(String enemyName) {
        return _hitSectors.containsKey(enemyName);
    }

    /**
     * The name leaves the live map whether or not a sector was recorded, but only a non-null
     * sector moves to the shadow map. A later accumulateHitSector would start a fresh live sector.
     */
    public void promoteToShadow(String enemyName) {
        var sector = _hitSectors.remove(enemyName);
        if(sector != null) {
            _shadowSectors.put(enemyName, sector);
        }
    }

    public Map<String, Sector> shadowSectors() {
        return Collections.unmodifiableMap(_shadowSectors);
    }

    /**
     * The first sector for an enemy replaces the null placeholder; later ones are combined with
     * the stored one through merge.
     */
    public void accumulateHitSector(String enemyName, Sector sector) {
        if(enemyName == null || sector == null) {
            return;
        }
        var current = _hitSectors.get(enemyName);
        if(current == null) {
            _hitSectors.put(enemyName, sector);
            return;
        }
        var merged = current.merge(sector);
        _hitSectors.put(enemyName, merged);
    }

    public boolean hitSectorContainsBearing(String enemyName) {
        var sector = _hitSectors.get(enemyName);
        if(sector == null) {
            return false;
        }
        double bulletBearing = Utils.normalAbsoluteAngle(this.bearing.heading());
        return sector.containsBearing(bulletBearing);
    }

    public enum WaveKind { Live, Neutralized, Speculative, Crested }

    @Override
    public void Draw(Graphics2D e) {
        var previous = e.getColor();
        // Gray set here also tints the ring, the fired ray and the sector bands drawn from it,
        // while uncolored virtual rays fall back to the caller's original color.
        if(this.status == WaveKind.Neutralized) {e.setColor(Color.GRAY); }
        drawOuterRing(e);
        _firedRay.Draw(e);
        if(_virtualRays.size() > 0) {
            for(var ray : _virtualRays.entrySet()) {
                var base = _virtualRayColors.get(ray.getKey());
                if(base == null) { base = previous; }

                e.setColor(base);
                ray.getValue().Draw(e);
            }
        }
        e.setColor(previous);
    }

    // Draws the ring, then fills hit sectors (stronger) and shadow sectors (fainter) one step ahead of it.
    protected void drawOuterRing(Graphics2D e) {
        e.draw(_outerRing);
        // Nothing is filled when both maps have no keys or before the first Update; null
        // placeholders are skipped in the loops.
        if((_hitSectors.isEmpty() && _shadowSectors.isEmpty()) || outerRadius <= 0) {
            return;
        }
        Color previous = e.getColor();
        double projectedOuterRadius = outerRadius + _bulletVelocity;
        for(var hit : _hitSectors.entrySet()) {
            var sector = hit.getValue();
            if(sector == null) { continue; }
            double width = sectorWidthRadians(sector);
            if(width <= 0) { continue; }
            e.setColor(ColorX.withOpacity(previous, 0.4f));
            e.fill(buildProjectedSectorBandPath(sector, width, this.outerRadius, projectedOuterRadius));
        }
        for(var shadow : _shadowSectors.entrySet()) {
            var sector = shadow.getValue();
            if(sector == null) { continue; }
            double width = sectorWidthRadians(sector);
            if(width <= 0) { continue; }
            e.setColor(ColorX.withOpacity(previous, 0.2f));
            e.fill(buildProjectedSectorBandPath(sector, width, this.outerRadius, projectedOuterRadius));
        }
        e.setColor(previous);
    }

    /**
     * atan2(dx, dy) follows Robocode's convention, where zero points along +y and angles grow
     * clockwise, mapped into [0, 2π).
     */
    private double getRayBearing(BulletRay ray) {
        double dx = ray.segment().x2 - ray.segment().x1;
        double dy = ray.segment().y2 - ray.segment().y1;
        return Utils.normalAbsoluteAngle(Math.atan2(dx, dy));
    }

    private Path2D.Double buildProjectedSectorBandPath(Sector sector, double widthRadians, double innerRadius, double outerRadius) {
        var path = new Path2D.Double();
        // Uses roughly one segment per 4 degrees and at least 2: a 30 degree sector gives
        // ceil(7.5) = 8 segments, so 9 points per arc.
        int segments = Math.max(2, (int) Math.ceil(widthRadians / Math.toRadians(4.0)));

        // The outer arc is traced from start to end, then the inner arc in reverse, so closing the
        // path yields one band-shaped polygon.
        for(int i = 0; i <= segments; i++) {
            double bearing = Utils.normalAbsoluteAngle(sector.startBearing() + (widthRadians * i / segments));
            double x = center.getX() + Math.sin(bearing) * outerRadius;
            double y = center.getY() + Math.cos(bearing) * outerRadius;
            if(i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }

        for(int i = segments; i >= 0; i--) {
            double bearing = Utils.normalAbsoluteAngle(sector.startBearing() + (widthRadians * i / segments));
            double x = center.getX() + Math.sin(bearing) * innerRadius;
            double y = center.getY() + Math.cos(bearing) * innerRadius;
            path.lineTo(x, y);
        }

        path.closePath();
        return path;
    }

    /**
     * Width is measured clockwise from start to end in [0, 2π). Start 350° and end 10° gives 20°.
     * Start 10° and end 350° gives -20° from normalRelativeAngle, which is lifted to 340°.
     */
    private double sectorWidthRadians(Sector sector) {
        double width = Utils.normalRelativeAngle(sector.endBearing() - sector.startBearing());
        if(width < 0) {
            width += Math.PI * 2.0;
        }
        return width;
    }
}
