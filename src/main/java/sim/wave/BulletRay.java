package sim.wave;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import math.Vect2d;

/**
 * A bullet's path: from where it was fired to where it is, one step further on each Update.
 */
public class BulletRay {
	private final Point2D.Double _start;
	private final Point2D.Double _tip;
	private final Vect2d _step;

	public BulletRay(Point2D.Double start, Vect2d step) {
		_start = (Point2D.Double) start.clone();
		_tip = (Point2D.Double) start.clone();
		_step = step;
	}

	public void Update() { _tip.setLocation(_tip.x + _step.x, _tip.y + _step.y); }

	public Line2D.Double segment() { return new Line2D.Double(_start, _tip); }

	public void Draw(Graphics2D e) { e.draw(segment()); }
}
