/*
 * Part of the stand-in for the app's server, which can't be had (see StubServer and the README):
 * the PDF of the rate-and-review report that getPdfReport serves.
 */
package stubserver;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/** The rate-and-review report of getPdfReport: a title, a summary and one table row per rating (OpenPDF). */
class RatingReport {
    private static final String[] COLUMNS = {"Date", "Office", "Rating", "Reviewer", "Review"};

    /** Each row holds date, office, rating, reviewer and review text, in that order. */
    static void write(Path file, String title, List<String[]> rows) throws Exception {
        float sum = 0;
        for (String[] row : rows) {
            sum += Float.parseFloat(row[2]);
        }
        Document document = new Document(PageSize.A4);
        try (OutputStream out = Files.newOutputStream(file)) {
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph("Rate and Review Report", FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16)));
            document.add(new Paragraph(title));
            document.add(new Paragraph(String.format(Locale.US, "Ratings: %d, average rating: %.1f", rows.size(), sum / rows.size())));
            document.add(new Paragraph(" "));
            PdfPTable table = new PdfPTable(new float[] {3, 4, 1.5f, 3, 6});
            table.setWidthPercentage(100);
            table.setHeaderRows(1);
            Font bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 10);
            for (String column : COLUMNS) {
                table.addCell(new Phrase(column, bold));
            }
            Font plain = FontFactory.getFont(FontFactory.HELVETICA, 10);
            for (String[] row : rows) {
                for (String cell : row) {
                    table.addCell(new Phrase(cell, plain));
                }
            }
            document.add(table);
            document.close();
        }
    }
}
