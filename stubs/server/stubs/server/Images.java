// Stand-in shop server for tests and the app start, not the real server: plain coloured placeholder pictures.
package stubs.server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** A PNG of the asked size, filled with a soft colour derived from the name, with a darker band. */
final class Images {
    private Images() {
    }

    static byte[] png(String name, int width, int height) {
        float hue = (name.hashCode() & 0xffff) / 65535f;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.25f, 0.95f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.75f));
        g.fillRect(0, height * 2 / 3, width, Math.max(1, height / 12));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
