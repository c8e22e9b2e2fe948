package util;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.hypot;
import static java.lang.Math.signum;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

import java.awt.geom.Point2D;

import math.Maths;

import robocode.Rules;

import sim.Data;

/**
 *
 * This class is NOT inherited
 */
public final class WallSmoothing {

	/**
	 * Constants
	 */
	private static final double	DELTA_SIN = sin(Rules.getTurnRateRadians(Rules.MAX_VELOCITY)/2d);
	private static final double	DELTA_COS = sqrt(1-DELTA_SIN*DELTA_SIN);
	/**
	 * At speed 8 the robot turns 4 degrees per tick and traces a polygon with side 8. INNER_R is
	 * that polygon's inscribed radius, 4/tan(2°) ≈ 114.5.
	 */
	private static final double	INNER_R = (Rules.MAX_VELOCITY/2)/tan(Rules.getTurnRateRadians(Rules.MAX_VELOCITY)/2d);
	/**
	 * This is the circumscribed radius of the same polygon, 4/sin(2°) ≈ 114.6. A wall closer than
	 * this to the stick point triggers smoothing.
	 */
	private static final double	OUTER_R = (Rules.MAX_VELOCITY/2)/DELTA_SIN;
	/**
	 * Extra margin on top of the 18 unit half robot width, used for the bounds in smoothHeading.
	 */
	private static final double	WALL_PADDING = 0.5;

	/**
	 * Only static helpers; instances are never created.
	 */
	private WallSmoothing() {
	}

	/**
	 * The 4 walls enum (North, East, South, West)
	 */
	private static enum Wall {W,N,E,S}

	/**
	 * The smoothDestination() smooths the direction to the given desired destination away from the walls
	 * while maintaining the distance to it.
	 *
	 * @param nextCalcPos The start point to calculate the heading from
	 * @param desiredDestination the desired destination to be maintained (is set to the new calculated destination)
	 * @param gunHeading The reference heading deciding the side to smooth towards
	 */
	public static void smoothDestination(final Point2D.Double nextCalcPos, Point2D.Double desiredDestination,
			final double gunHeading) {

		// return if there is no distance to our desired pos
		double navigationLength = hypot(
				desiredDestination.getX() - nextCalcPos.getX(),
				desiredDestination.getY() - nextCalcPos.getY()
		);
		// A zero length step has no bearing, so the destination is left unchanged.
		if(navigationLength <= 10.0e-12) {
			return;
		}

		// the direction to the destination and the side to smooth towards
		final double	forwardAbsBearing = atan2(
				desiredDestination.getX() - nextCalcPos.getX(),
				desiredDestination.getY() - nextCalcPos.getY()
		);
		// This is +1 when the destination lies clockwise of gunHeading and -1 counterclockwise. An
		// exact 0 is passed on as clockwise below.
		final int		wallSmoothingDirection = (int)signum(
				Maths.normalRelativeAngle(forwardAbsBearing - gunHeading));

		// smooth to the wall
		final double	absoluteHeading = smoothHeading(forwardAbsBearing,
				nextCalcPos.getX(), nextCalcPos.getY(), wallSmoothingDirection==0 ? 1 : wallSmoothingDirection);

		// set the desiredDestination once more
		desiredDestination.setLocation(
				nextCalcPos.getX() + sin(absoluteHeading)*navigationLength,
				nextCalcPos.getY() + cos(absoluteHeading)*navigationLength
		);
	}

	/**
	 * Smooths a predicted step away from the walls if it leaves the safe field.
	 */
	public static void smoothPredictedStep(final Point2D.Double prevPos, final Point2D.Double nextPos) {

		// The padding is a hair under 18, so a point exactly 18 from an edge still passes here.
		if(isInsideSafeField(nextPos, Data.Battle.HalfRobotWidth-10.0e-12)) {
			// fine, does not drive into walls anyway
			return;
		}

		// return if there is no distance to our desired pos
		double navigationLength = hypot(
				nextPos.getX() - prevPos.getX(),
				nextPos.getY() - prevPos.getY()
		);
		// prevPos and nextPos coincide, so no bearing exists and nothing is changed.
		if(navigationLength <= 10.0e-12) {
			return;
		}
		final double	forwardAbsBearing = atan2(
				nextPos.getX() - prevPos.getX(),
				nextPos.getY() - prevPos.getY()
		);
		// With no reference heading, both turning sides are tried. Each candidate keeps the
		// original step length.
		final double absHeadingCCW = smoothHeading(
				forwardAbsBearing, prevPos.getX(), prevPos.getY(), -1);
		final double absHeadingCW = smoothHeading(
				forwardAbsBearing, prevPos.getX(), prevPos.getY(), 1);

		// do not smooth in the wall
		Point2D.Double nextPosCCW = new Point2D.Double(
				prevPos.getX() + sin(absHeadingCCW)*navigationLength,
				prevPos.getY() + cos(absHeadingCCW)*navigationLength
		);
		Point2D.Double nextPosCW = new Point2D.Double(
				prevPos.getX() + sin(absHeadingCW)*navigationLength,
				prevPos.getY() + cos(absHeadingCW)*navigationLength
		);
		// Candidates must clear 18 by a hair, which is stricter than the first check.
		final boolean nextPosCCW_in = isInsideSafeField(
				nextPosCCW, Data.Battle.HalfRobotWidth+10.0e-12);
		final boolean nextPosCW_in = isInsideSafeField(
				nextPosCW, Data.Battle.HalfRobotWidth+10.0e-12);
		// When exactly one side keeps the robot inside, that side wins.
		if(nextPosCW_in && !nextPosCCW_in) {
			nextPos.setLocation(nextPosCW);
			return;
		}
		else if(nextPosCCW_in && !nextPosCW_in) {
			nextPos.setLocation(nextPosCCW);
			return;
		}
		else {
			// both or neither are inside: take the one closer to the original heading
			double angleToCW = abs(Maths.normalRelativeAngle(absHeadingCW-forwardAbsBearing));
			// Ties go to the clockwise candidate.
			double angleToCCW = abs(Maths.normalRelativeAngle(absHeadingCCW-forwardAbsBearing));
			nextPos.setLocation(angleToCW <= angleToCCW ? nextPosCW : nextPosCCW);
			return;
		}
	}

	/**
	 * The smoothHeading() tries to smooth the given heading away from the walls.
	 * The algorithm calculates the distance between the start position and the walls (both X and Y).
	 * Additionally a wall stick position, extrapolated to the smoothing side of the heading,
	 * is taken to check against the walls.
	 * This results in
	 * <li>wallstick - distance the wall stick is from the wall
	 * <li>distance - distance the robot is from the wall
	 *
	 * Note:
	 * When the heading runs into a corner, both walls are smoothed one after the other.
	 *
	 * @param absoluteHeading the absolute heading to be smoothed
	 * @param x The current x position of the robot
	 * @param y The current y position of the robot
	 * @param directionToChange the direction to smooth to (1=Clockwise,-1=CounterClockwise)
	 */
	public static double smoothHeading(double absoluteHeading,
			double x, double y, int directionToChange) {
		// Variables
		Wall    smoothedWall; 		// the horizontal wall candidate, later the wall being smoothed
		// base values of current dir
		double	baseHeadingSin = sin(absoluteHeading); // stores the headings sinus
		double	baseHeadingCos = cos(absoluteHeading); // stores the headings cosinus
		// distances
		double	distToWallInDirectionSin; // assumed: sinus wall in der Heading direction
		double	distToWallInDirectionCos; // assumed: cosinus wall in der Heading direction
		// distance walls
		double	distNorth; // distance the given position is from the north wall
		double	distSouth; // distance the given position is from the south wall
		double	distWest; // distance the given position is from the west wall
		double	distEast; // distance the given position is from the east wall

		// hold the field bounds to use
		double BattleFieldLower = Data.Battle.HalfRobotWidth + WALL_PADDING;
		// Bounds shrink by 18 plus WALL_PADDING, e.g. width 800 gives x from 18.5 to 781.5.
		// Distances below are measured to these lines and are negative outside them.
		double BattleFieldUpperX = Data.Battle.BattleFieldWidth - Data.Battle.HalfRobotWidth - WALL_PADDING;
		double BattleFieldUpperY = Data.Battle.BattleFieldHeight - Data.Battle.HalfRobotWidth - WALL_PADDING;

		// the stix
		double	northWallStick;	// distance the wall stick is from the north wall
		double	southWallStick;	// distance the wall stick is from the south wall
		double	westWallStick;	// distance the wall stick is from the west wall
		double	eastWallStick;	// distance the wall stick is from the east wall

		// the new heading sin and cos values
		double	nextWallStickSin;
		double	nextWallStickCos;

		// calculate the target for our smoothing
		double targetPosX = INNER_R*(cos(absoluteHeading)*directionToChange);
		// The offset is INNER_R perpendicular to the heading, to the right for 1 and to the left
		// for -1. For example, heading 0 (north) with 1 gives +INNER_R in x.
		double targetPosY = INNER_R*(sin(absoluteHeading)*-1*directionToChange);

		// extrapolate_startpos
		// calculate the stick-positions in x/y
		targetPosX = x + targetPosX + 4*baseHeadingSin;
		// Half a step of 8 is added ahead. This stick point is what gets tested against the walls.
		targetPosY = y + targetPosY + 4*baseHeadingCos;

		// get the distances the robots extrapolated stick is from the walls
		westWallStick = targetPosX - BattleFieldLower;
		eastWallStick = BattleFieldUpperX - targetPosX;
		southWallStick = targetPosY - BattleFieldLower;
		northWallStick = BattleFieldUpperY - targetPosY;

		// get the distances the robots actual position is from the walls
		distWest = x - BattleFieldLower;
		distEast = BattleFieldUpperX - x;
		distSouth = y - BattleFieldLower;
		distNorth = BattleFieldUpperY - y;

		smoothedWall = null;
		// Only the nearer of west and east can be chosen, and only when the stick is within
		// OUTER_R - 0.1 of it. South and north follow the same rule below.
		if(westWallStick < eastWallStick) {
			if(westWallStick < OUTER_R - 0.1) {
				smoothedWall = Wall.W;
			}
		}
		else {
			if(eastWallStick < OUTER_R - 0.1) {
				smoothedWall = Wall.E;
			}
		}

		Wall smoothedWall_Y = null;
		if(southWallStick < northWallStick) {
			if(southWallStick < OUTER_R - 0.1) {
				smoothedWall_Y = Wall.S;
			}
		} else {
			if(northWallStick < OUTER_R - 0.1) {
				smoothedWall_Y = Wall.N;
			}
		}

		// precalc which walls the heading points towards
		Wall wallHitX = baseHeadingSin < 0. ? Wall.W : Wall.E;
		Wall wallHitY = baseHeadingCos < 0. ? Wall.S : Wall.N;

		// precalc the distances and walls
		Wall WallUsedNow_A = null;
		Wall WallUsedNow_B = null;
		double DistToUsedWallNow_A = Double.NaN;
		double DistToUsedWallNow_B = Double.NaN;

		// what happens if we are close to a wall and about to go out of the BattleField
		if(wallHitX == smoothedWall && wallHitY == smoothedWall_Y) {
			if(directionToChange > 0) {

				if (wallHitX == Wall.W) {
					if (wallHitY == Wall.N) {
						// watch last segment: comes from x
						WallUsedNow_A = Wall.W;
						DistToUsedWallNow_A = distWest;

						WallUsedNow_B = Wall.N;
						DistToUsedWallNow_B = distNorth;
					} else {
						// watch last segment: comes from y
						WallUsedNow_A = Wall.S;
						DistToUsedWallNow_A = distSouth;

						WallUsedNow_B = Wall.W;
						DistToUsedWallNow_B = distWest;
					}
				}
				else /* x == RIGHT */ {
					if (wallHitY == Wall.N) {
						WallUsedNow_A = Wall.N;
						DistToUsedWallNow_A = distNorth;

						WallUsedNow_B = Wall.E;
						DistToUsedWallNow_B = distEast;
					} else {
						WallUsedNow_A = Wall.E;
						DistToUsedWallNow_A = distEast;

						WallUsedNow_B = Wall.S;
						DistToUsedWallNow_B = distSouth;
					}
				}
			}
			else {
				if (wallHitX == Wall.W) {
					if (wallHitY == Wall.N) {
						WallUsedNow_A = Wall.N;
						DistToUsedWallNow_A = distNorth;

						WallUsedNow_B = Wall.W;
						DistToUsedWallNow_B = distWest;
					} else {
						WallUsedNow_A = Wall.W;
						DistToUsedWallNow_A = distWest;

						WallUsedNow_B = Wall.S;
						DistToUsedWallNow_B = distSouth;
					}
				}
				else /* x == RIGHT */ {
					if (wallHitY == Wall.N) {
						// watch last segment: comes from x
						WallUsedNow_A = Wall.E;
						DistToUsedWallNow_A = distEast;

						WallUsedNow_B = Wall.N;
						DistToUsedWallNow_B = distNorth;
					} else {
						WallUsedNow_A = Wall.S;
						DistToUsedWallNow_A = distSouth;

						WallUsedNow_B = Wall.E;
						DistToUsedWallNow_B = distEast;
					}
				}
			}
		} else { // wallHitX != smoothedWall || wallHitY != smoothedWall_Y
			// singular cases, take them...
			if(wallHitX == smoothedWall) {
				WallUsedNow_A = smoothedWall;
				DistToUsedWallNow_A = WallUsedNow_A == Wall.W ? distWest : distEast;
			}
			else if (wallHitY == smoothedWall_Y) {
				WallUsedNow_A = smoothedWall_Y;
				DistToUsedWallNow_A = WallUsedNow_A == Wall.S ? distSouth : distNorth;
			}
		}

		// If A is null, no faced wall is near, so the heading returns unchanged. If B is null, the
		// loop stops after one pass.
		smoothedWall = WallUsedNow_A;
		double distanceToWallInDirection = DistToUsedWallNow_A;
		// Each pass builds a heading relative to one wall, with sine along the wall and cosine
		// toward it. The sine is (OUTER_R - d)/OUTER_R, so d = 0 gives a heading parallel to the
		// wall. At d ≈ 57.3 the sine is 0.5, which is 30 degrees off the wall normal. Negative d
		// is clamped to parallel.
		while(smoothedWall != null) {
			// smooth first vector
			distToWallInDirectionSin = (OUTER_R- distanceToWallInDirection)/OUTER_R;

			// clamp to 1
			if(distToWallInDirectionSin > 1) {
				// range it
				distToWallInDirectionSin = 1;
			}
			// take the directionToChange into account
			distToWallInDirectionSin *= directionToChange;

			// fake cos
			distToWallInDirectionCos = sqrt(1-distToWallInDirectionSin*distToWallInDirectionSin);

			// rotate by one turn step towards the smoothing side
			nextWallStickSin = distToWallInDirectionSin*DELTA_COS+distToWallInDirectionCos*DELTA_SIN*directionToChange;
			// This uses the angle sum identities to rotate the wall relative heading a further 2
			// degrees toward the smoothing side.
			nextWallStickCos = distToWallInDirectionCos*DELTA_COS-distToWallInDirectionSin*DELTA_SIN*directionToChange;

			// The rotation is kept only while the heading still has a component toward the wall.
			if(nextWallStickCos > 0) {
				distToWallInDirectionSin = nextWallStickSin;
				distToWallInDirectionCos = nextWallStickCos;
			}

			// set the new heading
			switch(smoothedWall) {
			// Wall relative values become absolute by rotating the frame. N is the identity, E a
			// quarter turn clockwise, S a half turn, and W three quarters.
			case W:
				nextWallStickSin = -distToWallInDirectionCos;
				nextWallStickCos = distToWallInDirectionSin;
				break;
			case N:
				nextWallStickSin = distToWallInDirectionSin;
				nextWallStickCos = distToWallInDirectionCos;
				break;
			case E:
				nextWallStickSin = distToWallInDirectionCos;
				nextWallStickCos = -distToWallInDirectionSin;
				break;
			default: // case S
				nextWallStickSin = -distToWallInDirectionSin;
				nextWallStickCos = -distToWallInDirectionCos;
				break;
			}
			final double nextWallStickAbsBearing = atan2(nextWallStickSin, nextWallStickCos);
			// The result is taken only if it turns further in directionToChange. The heading is
			// never turned back or the other way.
			if(signum(Maths.normalRelativeAngle(
					nextWallStickAbsBearing-absoluteHeading)) == directionToChange) {
				baseHeadingSin = nextWallStickSin;
				baseHeadingCos = nextWallStickCos;
				absoluteHeading = nextWallStickAbsBearing;
			}

			// loop again for the second wall
			if(smoothedWall == WallUsedNow_A) {
				// The second pass handles the corner wall, starting from the heading just
				// smoothed.
				smoothedWall = WallUsedNow_B;
				distanceToWallInDirection = DistToUsedWallNow_B;
			}
			else {
				smoothedWall = null;
			}
		}

		// This keeps the returned angle matching the stored sine and cosine if they differ by more
		// than 1e-11.
		if(abs(baseHeadingSin-sin(absoluteHeading)) > 10.0e-12
				|| abs(baseHeadingCos-cos(absoluteHeading)) > 10.0e-12) {
			absoluteHeading = atan2(baseHeadingSin, baseHeadingCos);
		}

		//return the absoluteHeading
		return absoluteHeading;
	}

	/**
	 * Checks whether destination is within the safe bounds of the battlefield
	 *
	 * @param destination		The destination that should be checked
	 * @param padding		The buffer wall to keep from the battlefield border
	 * returns					true if the destination is within bounds, false if not
	 */
	public static boolean isInsideSafeField(Point2D.Double destination, final double padding) {
		// Bounds are inclusive, so a point exactly padding from an edge counts as inside.
		return destination.getX() >= padding
				&& destination.getY() >= padding
				&& destination.getX() <= Data.Battle.BattleFieldWidth - padding
				&& destination.getY() <= Data.Battle.BattleFieldHeight - padding;
	}
}
