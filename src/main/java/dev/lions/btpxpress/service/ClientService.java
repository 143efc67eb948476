/*
 * Retrieves clients from the backend with the injected BtpXpressApiClient, as untyped JSON maps.
 * The list call falls back to an empty list, and the lookup by id to null, whenever the status is
 * not 200 or the call throws; the reason is logged in each case.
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
 * Service de gestion des clients.
 * <p>
 * Délègue les appels au backend via REST Client.
 * </p>
 */
@ApplicationScoped
public class ClientService {

    private static final Logger LOG = LoggerFactory.getLogger(ClientService.class);

    @Inject
    @RestClient
    BtpXpressApiClient apiClient;

    /**
     * Récupère la liste de tous les clients.
     *
     * @return liste des clients
     */
    public List<Map<String, Object>> getAllClients() {
        try {
            LOG.debug("R\u00e9cup\u00e9ration de la liste des clients depuis l'API backend.");
            Response response = apiClient.getClients();
            
            // Success means exactly 200; every other status, 2xx or not, ends in the warning
            // branch.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                // List.class is a raw type, so assigning it to List<Map<String, Object>> is an
                // unchecked conversion.
                List<Map<String, Object>> clients = response.readEntity(List.class);
                LOG.debug("Clients r\u00e9cup\u00e9r\u00e9s avec succ\u00e8s : {} \u00e9l\u00e9ment(s)", clients != null ? clients.size() : 0);
                // Never returns null: a missing body is replaced by a fresh ArrayList.
                return clients != null ? clients : new ArrayList<>();
            } else {
                LOG.warn("Erreur lors de la r\u00e9cup\u00e9ration des clients. Code HTTP : {}", response.getStatus());
                return new ArrayList<>();
            }
        } catch (Exception e) {
            // The trailing e makes SLF4J log the stack trace as well as the message placed in {}.
            LOG.error("Erreur lors de la communication avec l'API backend pour r\u00e9cup\u00e9rer les clients : {}", e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Récupère un client par son ID.
     *
     * @param id ID du client
     * @return map contenant les données du client ou null
     */
    public Map<String, Object> getClientById(Long id) {
        try {
            LOG.debug("R\u00e9cup\u00e9ration du client avec ID : {}", id);
            Response response = apiClient.getClient(id);
            
            // A 404 for an unknown id takes the else branch and returns null.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                // Map.class is read raw, so the keys and values are whatever the JSON provider
                // built.
                Map<String, Object> client = response.readEntity(Map.class);
                LOG.debug("Client r\u00e9cup\u00e9r\u00e9 avec succ\u00e8s.");
                return client;
            } else {
                LOG.warn("Erreur lors de la r\u00e9cup\u00e9ration du client. Code HTTP : {}", response.getStatus());
                return null;
            }
        } catch (Exception e) {
            LOG.error("Erreur lors de la communication avec l'API backend pour r\u00e9cup\u00e9rer le client : {}", e.getMessage(), e);
            return null;
        }
    }
}
