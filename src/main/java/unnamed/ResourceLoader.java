/*
 * Reads resources from the root of the class path, returned as an image, as all of their bytes, or
 * as a data stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    public final Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch(IOException e) {
            throw new RuntimeException(name);
        }
    }

    public final byte[] loadData(String name) {
        InputStream stream = loadSpriteData(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Reads byte by byte until the end of the stream. An IOException becomes a
            // RuntimeException carrying the resource name, as in loadImage.
            for(int b = stream.read(); b != -1; b = stream.read())
                bytes.write(b);
            stream.close();
        } catch(IOException e) {
            throw new RuntimeException(name);
        }
        return bytes.toByteArray();
    }

    public final DataInputStream loadSpriteData(String name) {
        return new DataInputStream(getClass().getResourceAsStream("/" + name));
    }
}
