/*
 * Stand-in for the product's web site (cardmaker.example and www.uploadhost.example), which can't
 * be had: one small HTTP server on loopback, reached by the app through the JVM's http.proxyHost
 * and http.proxyPort. GET /bCard/DMCode/<e-mail>.png answers that person's bCard from cards.txt as
 * a Data Matrix PNG; POST /DataMatrix/handleUploadImagePost.php answers the text of the Data Matrix
 * in the posted picture. ZXing does the symbol work.
 */
package cardsite;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public final class CardSite {
    private static final String CARD_PATH = "/bCard/DMCode/";
    private static final int MODULE = 4;

    /** Starts the site on loopback; port 0 takes a free one. */
    public static HttpServer start(int port, String cardsFile) throws IOException {
        List<String> cards = Files.readAllLines(Paths.get(cardsFile), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(CARD_PATH, exchange -> serveCard(exchange, cards));
        server.createContext("/DataMatrix/handleUploadImagePost.php", CardSite::readUpload);
        server.start();
        return server;
    }

    private static void serveCard(HttpExchange exchange, List<String> cards) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String email = path.endsWith(".png") ? path.substring(CARD_PATH.length(), path.length() - 4) : "";
        for (String card : cards) {
            String[] fields = card.split("\\|");
            if (fields.length == 5 && fields[2].equalsIgnoreCase(email)) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(render(card), "png", png);
                answer(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        answer(exchange, 404, "text/plain", ("No bCard for " + email).getBytes(StandardCharsets.UTF_8));
    }

    /** The card's UTF-8 bytes as a square Data Matrix, black on white with a quiet zone. */
    private static BufferedImage render(String card) {
        String bytes = new String(card.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        BitMatrix symbol = new DataMatrixWriter().encode(bytes, BarcodeFormat.DATA_MATRIX, 0, 0,
                Collections.singletonMap(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE));
        int side = (symbol.getWidth() + 4) * MODULE;
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int col = x / MODULE - 2;
                int row = y / MODULE - 2;
                boolean dark = col >= 0 && row >= 0 && col < symbol.getWidth() && row < symbol.getHeight()
                        && symbol.get(col, row);
                image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }

    private static void readUpload(HttpExchange exchange) throws IOException {
        BufferedImage picture = ImageIO.read(exchange.getRequestBody());
        String text;
        if (picture == null) {
            text = "The upload is not a picture.";
        } else {
            int w = picture.getWidth();
            int h = picture.getHeight();
            int[] pixels = picture.getRGB(0, 0, w, h, null, 0, w);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            try {
                text = new DataMatrixReader().decode(bitmap,
                        Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            } catch (NotFoundException e) {
                text = "No Data Matrix found in the picture.";
            } catch (ReaderException e) {
                text = "The Data Matrix in the picture can't be read.";
            }
        }
        answer(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: the port (default 8088) and the card list (default stubs/cards.txt). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer server = start(port, args.length > 1 ? args[1] : "stubs/cards.txt");
        System.out.println("Card site on 127.0.0.1:" + server.getAddress().getPort());
    }
}
