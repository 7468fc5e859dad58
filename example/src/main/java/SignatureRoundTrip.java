/*
 * Command-line check of the two converters on one image: it prints the vector text from each and
 * whether they match, then renders the esl text back to a PNG at the path given.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * Example: converts a signature image to vector text with both converters, then renders the text
 * back to a PNG of the image's size.
 */
public class SignatureRoundTrip {

    public static void main(String[] args) throws Exception {
        // Exit status 2 flags a wrong argument count.
        if (args.length != 3) {
            System.err.println("usage: SignatureRoundTrip <image> <rgb threshold 0-255> <output.png>");
            System.exit(2);
        }
        int threshold = Integer.parseInt(args[1]);
        // The image is read only for its width and height, which set the rendered PNG's size.
        BufferedImage image = ImageIO.read(new File(args[0]));

        com.elvoro.esl.signer.SignatureCaptureValueConverter esl = new com.elvoro.esl.signer.SignatureCaptureValueConverter();
        String vector = esl.convertToVectorFromImageFormat(args[0], threshold);
        String imported = new com.obvivia.signatureimport.SignatureCaptureValueConverter().convertImage(args[0], threshold);
        System.out.println("002_esl:             " + vector);
        System.out.println("003_signatureimport: " + imported);
        System.out.println(vector.equals(imported) ? "same text" : "the texts differ");

        byte[] png = esl.convertToImageFromVectorFormat(vector, image.getWidth(), image.getHeight(), "image/png");
        Files.write(Paths.get(args[2]), png);
        System.out.println("wrote " + args[2]);
    }
}
