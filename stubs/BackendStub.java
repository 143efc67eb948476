/*
 * Stand-in for the backend API (/api/v1) that BtpXpressApiClient calls; the real backend is not
 * part of this project. It answers the GET endpoints the screens use with the records of
 * stubs/data.json, and computes the dashboard answers from those records when asked.
 * Start: see README.md. Port: first argument, else the backend.port system property, else 8081.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class BackendStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String PREFIX = "/api/v1/";

    private final JsonNode data;

    public BackendStub(final File dataFile) throws IOException {
        this.data = MAPPER.readTree(dataFile);
    }

    public static void main(final String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8081);
        start(port, new File("stubs/data.json"));
        System.out.println("Backend stand-in on http://localhost:" + port + PREFIX);
    }

    public static HttpServer start(final int port, final File dataFile) throws IOException {
        BackendStub stub = new BackendStub(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            JsonNode body = "GET".equals(exchange.getRequestMethod())
                    ? stub.answer(exchange.getRequestURI().getPath()) : null;
            byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : MAPPER.writeValueAsString(body))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The answer for a path, or null when the API has no such resource. */
    JsonNode answer(final String path) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        switch (path.substring(PREFIX.length())) {
            case "chantiers": case "clients": case "devis": case "factures":
            case "employes": case "equipes": case "materiels":
                return data.get(path.substring(PREFIX.length()));
            case "stocks": return MAPPER.createObjectNode().set("stocks", data.get("stocks"));
            case "dashboard": return principal();
            case "dashboard/chantiers": return chantiers();
            case "dashboard/maintenance": return maintenance();
            case "dashboard/ressources": return ressources();
            case "dashboard/alertes": return alertes();
            default: return null;
        }
    }

    private ObjectNode principal() {
        ObjectNode root = MAPPER.createObjectNode();
        root.set("chantiers", ratio("total", "actifs", "tauxActivite", "chantiers", s -> s.equals("EN_COURS")));
        root.set("equipes", ratio("total", "disponibles", "tauxDisponibilite", "equipes", s -> s.equals("DISPONIBLE")));
        root.set("employes", ratio("total", "actifs", "tauxActivite", "employes", s -> s.equals("ACTIF")));
        root.set("materiel", ratio("total", "disponible", "tauxDisponibilite", "materiels", s -> s.equals("DISPONIBLE")));
        ObjectNode maintenance = root.putObject("maintenance");
        int enRetard = maintenancesEnRetard().size();
        maintenance.put("enRetard", enRetard);
        maintenance.put("planifiees", count("maintenances", m -> "PLANIFIEE".equals(m.path("statut").asText())));
        maintenance.put("alerteRetard", enRetard > 0);
        ObjectNode planning = root.putObject("planning");
        LocalDate today = LocalDate.now();
        planning.put("evenementsAujourdhui", count("evenements", e -> !today.isBefore(date(e, "dateDebut"))
                && !today.isAfter(date(e, "dateFin"))));
        planning.put("disponibilitesEnAttente", disponibilitesEnAttente().size());
        ObjectNode documents = root.putObject("documents");
        documents.put("total", data.get("documents").size());
        List<JsonNode> docs = list("documents", d -> true);
        docs.sort(Comparator.comparing((JsonNode d) -> d.get("dateCreation").asText()).reversed());
        documents.set("recents", MAPPER.valueToTree(docs.subList(0, Math.min(5, docs.size()))));
        return root;
    }

    private ObjectNode chantiers() {
        ObjectNode root = MAPPER.createObjectNode();
        ArrayNode actifs = root.putArray("chantiersActifs");
        for (JsonNode c : list("chantiers", c -> "EN_COURS".equals(c.path("statut").asText()))) {
            ObjectNode a = actifs.addObject();
            for (String field : new String[] {"id", "nom", "adresse", "dateDebut", "dateFinPrevue", "statut", "coutReel", "avancement"}) {
                a.set(field, c.get(field));
            }
            a.set("client", c.path("client").get("raisonSociale"));
            a.set("budget", c.get("montant"));
        }
        ArrayNode retard = root.putArray("chantiersEnRetard");
        for (JsonNode c : chantiersEnRetard()) {
            retard.addObject().put("id", c.get("id").asText()).put("nom", c.get("nom").asText())
                    .put("dateFinPrevue", c.get("dateFinPrevue").asText())
                    .put("joursRetard", joursDepuis(date(c, "dateFinPrevue")));
        }
        return root;
    }

    private ObjectNode maintenance() {
        ObjectNode root = MAPPER.createObjectNode();
        ArrayNode retard = root.putArray("maintenancesEnRetard");
        for (JsonNode m : maintenancesEnRetard()) {
            JsonNode materiel = byId("materiels", m.get("materielId").asText());
            retard.addObject().put("id", m.get("id").asText())
                    .put("materiel", materiel != null ? materiel.get("nom").asText() : "")
                    .put("type", m.get("type").asText()).put("description", m.get("description").asText())
                    .put("datePrevue", m.get("datePrevue").asText())
                    .put("joursRetard", joursDepuis(date(m, "datePrevue")));
        }
        return root;
    }

    private ObjectNode ressources() {
        ObjectNode root = MAPPER.createObjectNode();
        ArrayNode details = root.putObject("disponibilites").putArray("enAttenteDetails");
        for (JsonNode d : disponibilitesEnAttente()) {
            JsonNode employe = byId("employes", d.get("employeId").asText());
            details.addObject().put("id", d.get("id").asText())
                    .put("employe", employe != null ? employe.get("prenom").asText() + " " + employe.get("nom").asText() : "")
                    .put("type", d.get("type").asText()).put("motif", d.get("motif").asText())
                    .put("dateDebut", d.get("dateDebut").asText()).put("dateFin", d.get("dateFin").asText());
        }
        return root;
    }

    private ObjectNode alertes() {
        int maintenance = maintenancesEnRetard().size();
        int chantiers = chantiersEnRetard().size();
        int disponibilites = disponibilitesEnAttente().size();
        int conflits = conflitsPlanning();
        ObjectNode root = MAPPER.createObjectNode();
        root.put("totalAlertes", maintenance + chantiers + disponibilites + conflits);
        root.put("alerteCritique", maintenance + chantiers > 0);
        root.putObject("maintenance").put("enRetard", maintenance);
        root.putObject("chantiers").put("enRetard", chantiers);
        root.putObject("disponibilites").put("enAttente", disponibilites);
        root.putObject("planning").put("conflits", conflits);
        return root;
    }

    private List<JsonNode> chantiersEnRetard() {
        return list("chantiers", c -> !List.of("TERMINE", "ANNULE").contains(c.path("statut").asText())
                && c.hasNonNull("dateFinPrevue") && date(c, "dateFinPrevue").isBefore(LocalDate.now()));
    }

    private List<JsonNode> maintenancesEnRetard() {
        return list("maintenances", m -> !"TERMINEE".equals(m.path("statut").asText())
                && date(m, "datePrevue").isBefore(LocalDate.now()));
    }

    private List<JsonNode> disponibilitesEnAttente() {
        return list("disponibilites", d -> "EN_ATTENTE".equals(d.path("statut").asText()));
    }

    /** Pairs of events of the same team whose periods overlap. */
    private int conflitsPlanning() {
        List<JsonNode> events = list("evenements", e -> true);
        int conflits = 0;
        for (int i = 0; i < events.size(); i++) {
            for (int j = i + 1; j < events.size(); j++) {
                JsonNode a = events.get(i);
                JsonNode b = events.get(j);
                if (a.get("equipeId").asText().equals(b.get("equipeId").asText())
                        && !date(a, "dateDebut").isAfter(date(b, "dateFin"))
                        && !date(b, "dateDebut").isAfter(date(a, "dateFin"))) {
                    conflits++;
                }
            }
        }
        return conflits;
    }

    private ObjectNode ratio(final String total, final String part, final String taux, final String area,
            final Predicate<String> statut) {
        int all = data.get(area).size();
        int some = count(area, n -> statut.test(n.path("statut").asText()));
        return MAPPER.createObjectNode().put(total, all).put(part, some)
                .put(taux, all == 0 ? 0.0 : Math.round(some * 1000.0 / all) / 10.0);
    }

    private List<JsonNode> list(final String area, final Predicate<JsonNode> keep) {
        List<JsonNode> kept = new ArrayList<>();
        data.get(area).forEach(n -> {
            if (keep.test(n)) {
                kept.add(n);
            }
        });
        return kept;
    }

    private int count(final String area, final Predicate<JsonNode> keep) {
        return list(area, keep).size();
    }

    private JsonNode byId(final String area, final String id) {
        List<JsonNode> found = list(area, n -> n.get("id").asText().equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    private static LocalDate date(final JsonNode node, final String field) {
        String text = node.get(field).asText();
        return text.length() > 10 ? LocalDateTime.parse(text).toLocalDate() : LocalDate.parse(text);
    }

    private static long joursDepuis(final LocalDate date) {
        return ChronoUnit.DAYS.between(date, LocalDate.now());
    }
}
