package fr.teldedor.authentification;

/**
 * Fourni les paramètres de connection (token)
 *
 */
public interface ILiferayAuthentication {
    /**
     * Retourne le token nécessaire au passage du filtre d'authentification
     * @return Token d'authentification
     */
    String authenticate();
}
