package fr.teldedor.authentification.model;

/**
 * Réponse JSON du point d'accès au token OAuth
 */
public class OAuthToken {

    private String access_token;
    private String token_type;
    /**
     * Durée de validité en secondes
     */
    private long expires_in;

    /**
     * @return the access_token
     */
    public String getAccess_token() {
        return access_token;
    }

    /**
     * @return the token_type
     */
    public String getToken_type() {
        return token_type;
    }

    /**
     * @return the expires_in
     */
    public long getExpires_in() {
        return expires_in;
    }
}
