/*
 * Records a clickable link: its target, type, flags and source URL, plus a bounding box built from
 * a point on a text baseline.
 */
package grafik;

import java.net.URL;

public class Link {

    String adresse;
    int typ;
    public int links;
    public int rechts;
    public int oben;
    public int unten;
    boolean imDokument;
    URL quelltextUrl;

    
    /**
     * Example: px 10, py 50, breite 30, auf 12, ab 4 give left 10, top 38, right 40, bottom 54.
     */
    public Link(int px, int py, int breite, int auf, int ab, int typ, String adresse, boolean imDokument, URL quelltextUrl) {
        this.links = px;
        this.oben = py - auf;
        this.rechts = px + breite;
        this.unten = py + ab;
        this.typ = typ;
        this.adresse = adresse;
        this.imDokument = imDokument;
        this.quelltextUrl = quelltextUrl;
    }

}
