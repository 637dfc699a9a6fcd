package fr.teldedor.hateoas.representation;

/**
 * Lien HATEOAS : relation et adresse
 */
public class Link {

    private String rel;
    private String href;

    /**
     * @return the rel
     */
    public String getRel() {
        return rel;
    }

    /**
     * @return the href
     */
    public String getHref() {
        return href;
    }

    /**
     * @param href
     *            the href to set
     */
    public void setHref(String href) {
        this.href = href;
    }
}
