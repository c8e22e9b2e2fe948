package execution;

import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Draws every registered drawable each time Robocode asks the robot to paint.
 */
public class Painter implements IDrawable {
    private final ArrayList<IDrawable> _drawables = new ArrayList<>();

    public void Register(IDrawable drawable) {
        if (!_drawables.contains(drawable)) _drawables.add(drawable);
    }

    public void UnRegister(IDrawable drawable) { _drawables.remove(drawable); }

    @Override
    public void Draw(Graphics2D e) {
        for (IDrawable drawable : _drawables) drawable.Draw(e);
    }
}
