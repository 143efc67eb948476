/*
 * Fetches chantiers from the backend through the injected BtpXpressApiClient and returns them as
 * generic JSON maps. Neither method lets a failure escape: a non-200 status or any exception is
 * logged and turned into an empty list or null.
 */
package dev.lions.btpxpress.service;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service de gestion des chantiers.
 * <p>
 * Délègue les appels au backend via REST Client.
 * </p>
 */
@ApplicationScoped
public class ChantierService {

    private static final Logger LOG = LoggerFactory.getLogger(ChantierService.class);

    @Inject
    @RestClient
    BtpXpressApiClient apiClient;

    /**
     * Récupère la liste de tous les chantiers.
     *
     * @return liste des chantiers
     */
    public List<Map<String, Object>> getAllChantiers() {
        try {
            LOG.debug("R\u00e9cup\u00e9ration de la liste des chantiers depuis l'API backend.");
            Response response = apiClient.getChantiers();
            
            // Only 200 counts as success; 204 or any other 2xx goes to the warning branch and
            // returns an empty list.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                // Reading with the raw List.class leaves the element types to the JSON provider;
                // the cast to List<Map<String, Object>> is unchecked, so elements are not verified
                // to be maps here.
                List<Map<String, Object>> chantiers = response.readEntity(List.class);
                LOG.debug("Chantiers r\u00e9cup\u00e9r\u00e9s avec succ\u00e8s : {} \u00e9l\u00e9ment(s)", chantiers != null ? chantiers.size() : 0);
                // A null body becomes a new empty list, so callers can iterate without a null
                // check.
                return chantiers != null ? chantiers : new ArrayList<>();
            } else {
                LOG.warn("Erreur lors de la r\u00e9cup\u00e9ration des chantiers. Code HTTP : {}", response.getStatus());
                return new ArrayList<>();
            }
        } catch (Exception e) {
            // SLF4J puts the message into {} and, because e is the last argument, also logs the
            // stack trace.
            LOG.error("Erreur lors de la communication avec l'API backend pour r\u00e9cup\u00e9rer les chantiers : {}", e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Récupère un chantier par son ID.
     *
     * @param id ID du chantier
     * @return map contenant les données du chantier ou null
     */
    public Map<String, Object> getChantierById(Long id) {
        try {
            LOG.debug("R\u00e9cup\u00e9ration du chantier avec ID : {}", id);
            Response response = apiClient.getChantier(id);
            
            // Any non-200 status, 404 included, returns null instead of throwing, so callers must
            // test the result for null.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                Map<String, Object> chantier = response.readEntity(Map.class);
                LOG.debug("Chantier r\u00e9cup\u00e9r\u00e9 avec succ\u00e8s.");
                return chantier;
            } else {
                LOG.warn("Erreur lors de la r\u00e9cup\u00e9ration du chantier. Code HTTP : {}", response.getStatus());
                return null;
            }
        } catch (Exception e) {
            LOG.error("Erreur lors de la communication avec l'API backend pour r\u00e9cup\u00e9rer le chantier : {}", e.getMessage(), e);
            return null;
        }
    }
}
