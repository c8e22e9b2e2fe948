package execution;

import java.awt.Graphics2D;

/**
 * Something the Painter draws while debug painting is on.
 */
public interface IDrawable {
    void Draw(Graphics2D e);
}
