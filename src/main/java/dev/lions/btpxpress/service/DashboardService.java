/*
 * Pulls dashboard data from the backend through BtpXpressApiClient and returns it as Jackson
 * JsonNode trees, or as plain ints for the three counters. Each JsonNode method makes one GET and
 * treats only status 200 as success. It then reads the body as text with readEntity(String.class)
 * and parses it into a tree; the counters read it with readEntity(List.class). Errors never
 * propagate: a bad status, a conversion error or any exception is logged and gives null, or 0 for
 * the counters.
 */
package dev.lions.btpxpress.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Map;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service pour récupérer les données du tableau de bord depuis le backend.
 * <p>
 * Ce service communique avec l'API backend pour récupérer les KPIs, métriques
 * et activités récentes du Dashboard principal.
 * </p>
 */
@ApplicationScoped
public class DashboardService {

    private static final Logger logger = LoggerFactory.getLogger(DashboardService.class);

    /**
     * The one injected client through which every request in this class goes.
     */
    @Inject
    @RestClient
    BtpXpressApiClient apiClient;

    /**
     * One mapper per bean, reused by every call; it keeps its defaults and is never reconfigured,
     * so concurrent calls only read it.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Récupère les métriques principales du dashboard.
     *
     * @return JsonNode contenant les métriques ou null en cas d'erreur
     */
    public JsonNode getDashboardPrincipal() {
        try (final Response response = apiClient.getDashboardPrincipal()) {

            // Only 200 goes on to the conversion; any other status is logged at error level and
            // gives null.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                // readEntity runs the message body reader, as in the list services, and gives the
                // JSON text that convertToJsonNode parses.
                final Object entity = response.readEntity(String.class);
                // Only this method checks for a missing entity before converting; the other
                // dashboard methods pass on whatever readEntity returned, so here an empty body
                // gives the same null as an error.
                if (entity == null) {
                    logger.warn("Réponse vide du dashboard principal");
                    return null;
                }

                // Convertit l'entité reçue en JsonNode
                return convertToJsonNode(entity);
            } else {
                logger.error("Erreur API dashboard principal: status {}", response.getStatus());
                return null;
            }
        } catch (Exception e) {
            // Catches exceptions from the client call itself; conversion errors are already caught
            // inside convertToJsonNode and arrive here as a null result.
            logger.error("Erreur lors de la récupération du dashboard principal", e);
            return null;
        }
    }

    /**
     * Convertit une entité en JsonNode en gérant les différents types.
     *
     * @param entity l'entité à convertir
     * @return JsonNode ou null en cas d'erreur
     */
    private JsonNode convertToJsonNode(final Object entity) {
        // Failures stay inside: malformed JSON, or an object Jackson cannot serialise, is logged
        // and gives null, the same result callers get for an HTTP error.
        try {
            // A String body is read as JSON text, e.g. {"total":5} becomes an object node with
            // total = 5. Map, List and any other object are all converted with valueToTree, so the
            // two later branches behave the same.
            if (entity instanceof String) {
                // Si c'est déjà une chaîne JSON
                return objectMapper.readTree((String) entity);
            } else if (entity instanceof Map || entity instanceof List) {
                // Si c'est une Map ou List, convertir directement
                return objectMapper.valueToTree(entity);
            } else {
                // Tenter de sérialiser l'objet directement (POJO, Record, etc.)
                return objectMapper.valueToTree(entity);
            }
        } catch (Exception e) {
            logger.error("Erreur lors de la conversion en JsonNode", e);
            return null;
        }
    }

    /**
     * Récupère les métriques des chantiers.
     *
     * @return JsonNode contenant les métriques des chantiers
     */
    public JsonNode getDashboardChantiers() {
        try (final Response response = apiClient.getDashboardChantiers()) {

            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                final Object entity = response.readEntity(String.class);
                // Unlike getDashboardPrincipal, no null check comes first, and conversion errors
                // are absorbed by convertToJsonNode rather than by this method's catch.
                return convertToJsonNode(entity);
            } else {
                logger.error("Erreur API dashboard chantiers: status {}", response.getStatus());
                return null;
            }
        } catch (Exception e) {
            logger.error("Erreur lors de la récupération du dashboard chantiers", e);
            return null;
        }
    }

    /**
     * Récupère les métriques financières.
     *
     * @param periode période en jours
     * @return JsonNode contenant les métriques financières
     */
    public JsonNode getDashboardFinances(final int periode) {
        // periode is sent unchanged as the ?periode= query parameter; this method applies no
        // default or range check.
        try (final Response response = apiClient.getDashboardFinances(periode)) {

            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                final Object entity = response.readEntity(String.class);
                // The conversion is written inline rather than through convertToJsonNode, so a
                // parse error thrown by readTree reaches the outer catch and is logged as a
                // retrieval error, still returning null.
                return (entity instanceof String)
                        ? objectMapper.readTree((String) entity)
                        : objectMapper.valueToTree(entity);
            } else {
                logger.error("Erreur API dashboard finances: status {}", response.getStatus());
                return null;
            }
        } catch (Exception e) {
            logger.error("Erreur lors de la récupération du dashboard finances", e);
            return null;
        }
    }

    /**
     * Récupère les métriques de maintenance.
     *
     * @return JsonNode contenant les métriques de maintenance
     */
    public JsonNode getDashboardMaintenance() {
        try (final Response response = apiClient.getDashboardMaintenance()) {

            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                final Object entity = response.readEntity(String.class);
                // Same inline String-or-tree conversion as getDashboardFinances; a null entity
                // takes the valueToTree branch.
                return (entity instanceof String)
                        ? objectMapper.readTree((String) entity)
                        : objectMapper.valueToTree(entity);
            } else {
                logger.error("Erreur API dashboard maintenance: status {}", response.getStatus());
                return null;
            }
        } catch (Exception e) {
            logger.error("Erreur lors de la récupération du dashboard maintenance", e);
            return null;
        }
    }

    /**
     * Récupère les métriques de ressources.
     *
     * @return JsonNode contenant les métriques de ressources
     */
    public JsonNode getDashboardRessources() {
        try (final Response response = apiClient.getDashboardRessources()) {

            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                final Object entity = response.readEntity(String.class);
                return (entity instanceof String)
                        ? objectMapper.readTree((String) entity)
                        : objectMapper.valueToTree(entity);
            } else {
                logger.error("Erreur API dashboard ressources: status {}", response.getStatus());
                return null;
            }
        } catch (Exception e) {
            logger.error("Erreur lors de la récupération du dashboard ressources", e);
            return null;
        }
    }

    /**
     * Récupère les alertes du dashboard.
     *
     * @return JsonNode contenant les alertes
     */
    public JsonNode getAlertes() {
        try (final Response response = apiClient.getAlertes()) {

            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                final Object entity = response.readEntity(String.class);
                return (entity instanceof String)
                        ? objectMapper.readTree((String) entity)
                        : objectMapper.valueToTree(entity);
            } else {
                // Each endpoint logs its own message, so the log shows which dashboard call
                // failed.
                logger.error("Erreur API alertes: status {}", response.getStatus());
                return null;
            }
        } catch (Exception e) {
            logger.error("Erreur lors de la récupération des alertes", e);
            return null;
        }
    }

    /**
     * Récupère les indicateurs clés de performance (KPI).
     *
     * @param periode période en jours
     * @return JsonNode contenant les KPIs
     */
    public JsonNode getKPI(final int periode) {
        // periode is passed through as ?periode=, e.g. 7 requests
        // /api/v1/dashboard/kpi?periode=7.
        try (final Response response = apiClient.getKPI(periode)) {

            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                final Object entity = response.readEntity(String.class);
                return (entity instanceof String)
                        ? objectMapper.readTree((String) entity)
                        : objectMapper.valueToTree(entity);
            } else {
                logger.error("Erreur API KPI: status {}", response.getStatus());
                return null;
            }
        } catch (Exception e) {
            logger.error("Erreur lors de la récupération des KPIs", e);
            return null;
        }
    }

    /**
     * Récupère les activités récentes.
     *
     * @param limit nombre maximum d'activités à récupérer
     * @return JsonNode contenant les activités récentes
     */
    public JsonNode getActivitesRecentes(final int limit) {
        // limit is passed through as ?limit=; zero or negative values are sent as they are,
        // since nothing checks them here.
        try (final Response response = apiClient.getActivitesRecentes(limit)) {

            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                final Object entity = response.readEntity(String.class);
                return (entity instanceof String)
                        ? objectMapper.readTree((String) entity)
                        : objectMapper.valueToTree(entity);
            } else {
                logger.error("Erreur API activités récentes: status {}", response.getStatus());
                return null;
            }
        } catch (Exception e) {
            logger.error("Erreur lors de la récupération des activités récentes", e);
            return null;
        }
    }

    /**
     * Récupère le résumé quotidien.
     *
     * @return JsonNode contenant le résumé quotidien
     */
    public JsonNode getResumeQuotidien() {
        try (final Response response = apiClient.getResumeQuotidien()) {

            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                final Object entity = response.readEntity(String.class);
                return (entity instanceof String)
                        ? objectMapper.readTree((String) entity)
                        : objectMapper.valueToTree(entity);
            } else {
                logger.error("Erreur API résumé quotidien: status {}", response.getStatus());
                return null;
            }
        } catch (Exception e) {
            logger.error("Erreur lors de la récupération du résumé quotidien", e);
            return null;
        }
    }

    /**
     * Récupère le nombre de clients.
     *
     * @return Nombre de clients ou 0 en cas d'erreur
     */
    public int getNombreClients() {
        // Reuses the /clients endpoint and returns only the size of the list it carries.
        try (final Response response = apiClient.getClients()) {
            // A non-200 status returns 0 without any log line; only the exception path below logs.
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                return 0;
            }
            // readEntity(List.class) reads the JSON array; a body of another shape throws, which
            // the catch turns into 0.
            final List<?> clients = response.readEntity(List.class);
            return clients != null ? clients.size() : 0;
        } catch (Exception e) {
            logger.error("Erreur lors de la récupération du nombre de clients", e);
            return 0;
        }
    }

    /**
     * Récupère le nombre de devis.
     *
     * @return Nombre de devis ou 0 en cas d'erreur
     */
    public int getNombreDevisEnAttente() {
        // Counts every element of the /devis list with no filter on status, so the result is
        // the total number of devis returned.
        try (final Response response = apiClient.getDevis()) {
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                return 0;
            }
            final List<?> devis = response.readEntity(List.class);
            return devis != null ? devis.size() : 0;
        } catch (Exception e) {
            logger.error("Erreur lors de la récupération du nombre de devis", e);
            return 0;
        }
    }

    /**
     * Récupère le nombre de factures.
     *
     * @return Nombre de factures ou 0 en cas d'erreur
     */
    public int getNombreFacturesImpayees() {
        // Likewise counts the whole /factures list returned by the backend, with no filtering.
        try (final Response response = apiClient.getFactures()) {
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                return 0;
            }
            final List<?> factures = response.readEntity(List.class);
            return factures != null ? factures.size() : 0;
        } catch (Exception e) {
            logger.error("Erreur lors de la récupération du nombre de factures", e);
            return 0;
        }
    }
}
