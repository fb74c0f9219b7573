// Stand-in for OpenCV (org.opencv:opencv; its classes call a native library this JVM host cannot load).
// It reads an LBP cascade from OpenCV's XML cascade file and runs it: a window of the cascade's size slides over
// the grey image at each scale; each weak classifier takes the 8-bit LBP code of a 3x3 grid of blocks (each block's
// sum compared with the centre's, clockwise from the top left) and adds its leaf value when the code is in its
// subset; a stage rejects a window whose sum is below its threshold. Hits are grouped, and groups with more than
// minNeighbors hits are the objects found.
package org.opencv.objdetect;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class CascadeClassifier {
    private int winWidth;
    private int winHeight;
    private int[][] features;      // x, y, block width, block height
    private float[] stageThresholds;
    private int[][][] weak;        // per stage, per weak classifier: feature index, then 8 subset words
    private float[][][] leaves;    // per stage, per weak classifier: leaf values

    public CascadeClassifier(String filename) {
        try {
            Element cascade = child(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(filename)).getDocumentElement(), "cascade");
            if (!"LBP".equals(text(cascade, "featureType"))) {
                throw new IllegalArgumentException("Only LBP cascades are supported here");
            }
            winWidth = Integer.parseInt(text(cascade, "width"));
            winHeight = Integer.parseInt(text(cascade, "height"));
            List<Element> stages = children(child(cascade, "stages"));
            stageThresholds = new float[stages.size()];
            weak = new int[stages.size()][][];
            leaves = new float[stages.size()][][];
            for (int s = 0; s < stages.size(); s++) {
                stageThresholds[s] = Float.parseFloat(text(stages.get(s), "stageThreshold"));
                List<Element> classifiers = children(child(stages.get(s), "weakClassifiers"));
                weak[s] = new int[classifiers.size()][];
                leaves[s] = new float[classifiers.size()][];
                for (int w = 0; w < classifiers.size(); w++) {
                    String[] nodes = text(classifiers.get(w), "internalNodes").split("\\s+");
                    int[] node = new int[9];
                    for (int i = 0; i < 9; i++) {
                        node[i] = Integer.parseInt(nodes[i + 2]);
                    }
                    weak[s][w] = node;
                    String[] leafText = text(classifiers.get(w), "leafValues").split("\\s+");
                    leaves[s][w] = new float[]{Float.parseFloat(leafText[0]), Float.parseFloat(leafText[1])};
                }
            }
            List<Element> featureList = children(child(cascade, "features"));
            features = new int[featureList.size()][4];
            for (int f = 0; f < featureList.size(); f++) {
                String[] rect = text(featureList.get(f), "rect").split("\\s+");
                for (int i = 0; i < 4; i++) {
                    features[f][i] = Integer.parseInt(rect[i]);
                }
            }
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read cascade " + filename + ": " + e, e);
        }
    }

    public void detectMultiScale(Mat image, MatOfRect objects, double scaleFactor, int minNeighbors, int flags,
                                 Size minSize, Size maxSize) {
        int rows = image.rows(), cols = image.cols();
        byte[] grey = image.data();
        double maxW = maxSize.width > 0 ? maxSize.width : cols, maxH = maxSize.height > 0 ? maxSize.height : rows;
        List<Rect> hits = new ArrayList<>();
        for (double scale = 1; winWidth * scale <= cols && winHeight * scale <= rows; scale *= scaleFactor) {
            int w = (int) (cols / scale), h = (int) (rows / scale);
            int winW = (int) Math.round(winWidth * scale), winH = (int) Math.round(winHeight * scale);
            if (winW < minSize.width || winH < minSize.height) continue;
            if (winW > maxW || winH > maxH) break;
            long[] sum = integral(grey, rows, cols, w, h);
            int step = scale > 2 ? 1 : 2;
            for (int y = 0; y + winHeight <= h; y += step) {
                for (int x = 0; x + winWidth <= w; x += step) {
                    if (accepts(sum, w + 1, x, y)) {
                        hits.add(new Rect((int) Math.round(x * scale), (int) Math.round(y * scale), winW, winH));
                    }
                }
            }
        }
        objects.fromArray(group(hits, minNeighbors).toArray(new Rect[0]));
    }

    /** Integral image (stride w + 1) of the grey image shrunk to w x h by nearest neighbour. */
    private static long[] integral(byte[] grey, int rows, int cols, int w, int h) {
        long[] sum = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            int sy = Math.min(rows - 1, (int) ((long) y * rows / h));
            long row = 0;
            for (int x = 0; x < w; x++) {
                row += grey[sy * cols + Math.min(cols - 1, (int) ((long) x * cols / w))] & 0xff;
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
            }
        }
        return sum;
    }

    private boolean accepts(long[] sum, int stride, int x0, int y0) {
        for (int s = 0; s < weak.length; s++) {
            float stageSum = 0;
            for (int w = 0; w < weak[s].length; w++) {
                int[] node = weak[s][w];
                int[] f = features[node[0]];
                long[] b = new long[9];
                for (int i = 0; i < 9; i++) {
                    int bx = x0 + f[0] + (i % 3) * f[2], by = y0 + f[1] + (i / 3) * f[3];
                    b[i] = sum[(by + f[3]) * stride + bx + f[2]] - sum[by * stride + bx + f[2]]
                            - sum[(by + f[3]) * stride + bx] + sum[by * stride + bx];
                }
                long c = b[4];
                int code = (b[0] >= c ? 128 : 0) | (b[1] >= c ? 64 : 0) | (b[2] >= c ? 32 : 0) | (b[5] >= c ? 16 : 0)
                        | (b[8] >= c ? 8 : 0) | (b[7] >= c ? 4 : 0) | (b[6] >= c ? 2 : 0) | (b[3] >= c ? 1 : 0);
                boolean inSubset = (node[1 + (code >> 5)] & (1 << (code & 31))) != 0;
                stageSum += inSubset ? leaves[s][w][0] : leaves[s][w][1];
            }
            if (stageSum < stageThresholds[s]) return false;
        }
        return true;
    }

    /** Hits closer than a fifth of their size join one group; groups of more than minNeighbors are averaged. */
    private static List<Rect> group(List<Rect> hits, int minNeighbors) {
        List<List<Rect>> groups = new ArrayList<>();
        for (Rect r : hits) {
            List<Rect> home = null;
            for (List<Rect> g : groups) {
                Rect o = g.get(0);
                double delta = 0.2 * (Math.min(r.width, o.width) + Math.min(r.height, o.height)) * 0.5;
                if (Math.abs(r.x - o.x) <= delta && Math.abs(r.y - o.y) <= delta
                        && Math.abs(r.x + r.width - o.x - o.width) <= delta
                        && Math.abs(r.y + r.height - o.y - o.height) <= delta) {
                    home = g;
                    break;
                }
            }
            if (home == null) {
                home = new ArrayList<>();
                groups.add(home);
            }
            home.add(r);
        }
        List<Rect> found = new ArrayList<>();
        for (List<Rect> g : groups) {
            if (g.size() <= minNeighbors) continue;
            int x = 0, y = 0, w = 0, h = 0;
            for (Rect r : g) {
                x += r.x;
                y += r.y;
                w += r.width;
                h += r.height;
            }
            int n = g.size();
            found.add(new Rect(x / n, y / n, w / n, h / n));
        }
        return found;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) return (Element) n;
        }
        throw new IllegalArgumentException("No <" + name + "> in <" + parent.getNodeName() + ">");
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }

    private static String text(Element parent, String name) {
        return child(parent, name).getTextContent().trim();
    }
}
