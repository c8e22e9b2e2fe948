package gun;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import math.Vect2d;

/**
 * One shot: its target and power, the gun chosen and the heading it leaves on, and every gun's
 * aim for the virtual rays.
 */
public class GunDecision {
    public double bulletPower;
    public double selectedAbsoluteHeading;
    public String selectedGunKey;
    public String targetName;

    private final HashMap<String, Vect2d> _virtualBearings = new HashMap<>();
    private final HashMap<String, Color> _virtualRayColors = new HashMap<>();

    public Map<String, Vect2d> virtualBearings() { return _virtualBearings; }

    public Map<String, Color> virtualRayColors() { return _virtualRayColors; }
}
