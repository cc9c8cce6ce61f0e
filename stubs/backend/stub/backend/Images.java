/*
 * Stand-in for the news API server: the pictures under /img/. PNGs are one solid colour taken
 * from the name; GIFs are 3-frame animations that loop. The size comes from "_WxH" in the name.
 */
package stub.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

final class Images {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.[a-zA-Z]+$");
	private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_\\-]+\\.(png|gif)");
	private static final int MAX_SIDE = 2000;
	private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<String, byte[]>();

	private Images() {
	}

	/** {width, height} encoded in the name, 200x200 when absent or out of range. */
	static int[] size(String name) {
		Matcher m = SIZE.matcher(name);
		if (m.find()) {
			int w = Integer.parseInt(m.group(1));
			int h = Integer.parseInt(m.group(2));
			if (w > 0 && h > 0 && w <= MAX_SIDE && h <= MAX_SIDE) {
				return new int[] { w, h };
			}
		}
		return new int[] { 200, 200 };
	}

	/** True for names this class can draw (letters, digits, _ and -, ending .png or .gif). */
	static boolean isValidName(String name) {
		return NAME.matcher(name).matches();
	}

	/** The picture's bytes, drawn once and then cached. */
	static byte[] get(String name) throws IOException {
		byte[] data = CACHE.get(name);
		if (data == null) {
			data = name.endsWith(".gif") ? gif(name) : png(name);
			CACHE.put(name, data);
		}
		return data;
	}

	private static Color colour(String name, int shift) {
		float hue = ((name.hashCode() & 0x7fffffff) % 360 + shift) % 360 / 360f;
		return Color.getHSBColor(hue, 0.45f, 0.85f);
	}

	private static byte[] png(String name) throws IOException {
		int[] wh = size(name);
		BufferedImage img = new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour(name, 0));
		g.fillRect(0, 0, wh[0], wh[1]);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] gif(String name) throws IOException {
		int[] wh = size(name);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			for (int i = 0; i < 3; i++) {
				BufferedImage frame = new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_RGB);
				Graphics2D g = frame.createGraphics();
				g.setColor(colour(name, i * 120));
				g.fillRect(0, 0, wh[0], wh[1]);
				// a lighter band that moves from frame to frame
				g.setColor(colour(name, i * 120).brighter());
				g.fillRect(i * wh[0] / 3, 0, wh[0] / 3, wh[1]);
				g.dispose();
				IIOMetadata meta = writer.getDefaultImageMetadata(
						ImageTypeSpecifier.createFromRenderedImage(frame), null);
				frameMetadata(meta, i == 0);
				writer.writeToSequence(new IIOImage(frame, null, meta), null);
			}
			writer.endWriteSequence();
		} finally {
			ios.close();
			writer.dispose();
		}
		return out.toByteArray();
	}

	/** 0.4 s delay per frame (delayTime is in 1/100 s); the first frame also carries the NETSCAPE2.0 endless loop. */
	private static void frameMetadata(IIOMetadata meta, boolean first) throws IOException {
		String format = meta.getNativeMetadataFormatName();
		IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
		IIOMetadataNode gce = child(root, "GraphicControlExtension");
		gce.setAttribute("disposalMethod", "none");
		gce.setAttribute("userInputFlag", "FALSE");
		gce.setAttribute("transparentColorFlag", "FALSE");
		gce.setAttribute("delayTime", "40");
		gce.setAttribute("transparentColorIndex", "0");
		if (first) {
			IIOMetadataNode apps = child(root, "ApplicationExtensions");
			IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
			app.setAttribute("applicationID", "NETSCAPE");
			app.setAttribute("authenticationCode", "2.0");
			app.setUserObject(new byte[] { 1, 0, 0 });
			apps.appendChild(app);
		}
		meta.setFromTree(format, root);
	}

	private static IIOMetadataNode child(IIOMetadataNode root, String name) {
		for (int i = 0; i < root.getLength(); i++) {
			if (root.item(i).getNodeName().equalsIgnoreCase(name)) {
				return (IIOMetadataNode) root.item(i);
			}
		}
		IIOMetadataNode node = new IIOMetadataNode(name);
		root.appendChild(node);
		return node;
	}
}
