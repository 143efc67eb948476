/*
 * Fetches the full list of devis from the backend as untyped JSON maps through the injected
 * BtpXpressApiClient. A non-200 status or any exception is logged and gives an empty list, so the
 * caller never gets null.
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
 * Service de gestion des devis.
 */
@ApplicationScoped
public class DevisService {

    private static final Logger LOG = LoggerFactory.getLogger(DevisService.class);

    @Inject
    @RestClient
    BtpXpressApiClient apiClient;

    public List<Map<String, Object>> getAllDevis() {
        try {
            LOG.debug("R\u00e9cup\u00e9ration de la liste des devis depuis l'API backend.");
            Response response = apiClient.getDevis();
            
            // Only 200 counts as success; other statuses fall through to the warning and an empty
            // list.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                // The raw List.class read means the element type is unchecked at this point.
                List<Map<String, Object>> devis = response.readEntity(List.class);
                LOG.debug("Devis r\u00e9cup\u00e9r\u00e9s avec succ\u00e8s : {} \u00e9l\u00e9ment(s)", devis != null ? devis.size() : 0);
                // A missing body is replaced by an empty list, matching the failure branches.
                return devis != null ? devis : new ArrayList<>();
            } else {
                LOG.warn("Erreur lors de la r\u00e9cup\u00e9ration des devis. Code HTTP : {}", response.getStatus());
                return new ArrayList<>();
            }
        } catch (Exception e) {
            LOG.error("Erreur lors de la communication avec l'API backend pour r\u00e9cup\u00e9rer les devis : {}", e.getMessage(), e);
            return new ArrayList<>();
        }
    }
}
