/*
 * Backs a JSF dashboard page. It pulls five JSON responses from DashboardService and copies them
 * into counters, rates, alert flags and five display lists, which the page reads through getters.
 * Control runs through init, which calls the loaders in a fixed order: principal, chantiers,
 * ressources, maintenance, then alertes. Each loader catches its own exceptions, so one failing
 * section leaves the others loading. rafraichir reruns the whole sequence and refreshAlertes
 * reruns only the last step; neither resets fields first, so values from an earlier load survive
 * when a section is absent. The nested static classes are row holders for the lists, with
 * formatted-date helpers built on the two shared formatters.
 */
package dev.lions.btpxpress.view;

import com.fasterxml.jackson.databind.JsonNode;

import dev.lions.btpxpress.service.DashboardService;

import jakarta.annotation.PostConstruct;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vue JSF du Dashboard Principal
 *
 * <p>Fonctionnalités :
 *   - Métriques chantiers, équipes, employés, matériel
 *   - Alertes maintenance préventive avec seuil de retard
 *   - Planning et disponibilités ressources humaines
 *   - Documents récents
 *
 * <p>Listes pré-initialisées (new ArrayList<>()) pour éviter les NPE
 */
@Named("dashboardView")
@ViewScoped
public class DashboardView implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(DashboardView.class);

    /**
     * Day-first pattern used by every nested row type's date helper: two-digit day, two-digit
     * month, four-digit year, separated by slashes.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Same day-first layout plus 24-hour hour and minute; only DocumentRecent uses it, so document
     * rows are the only ones that show a time.
     */
    private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    @Inject
    private DashboardService dashboardService;


    // Métriques Chantiers
    private long nombreChantiers = 0;
    /**
     * Filled by loadDashboardPrincipal from the "chantiers" section; the rate is the server's
     * value taken as is, not computed from the two counts here.
     */
    private long chantiersActifs = 0;
    private double tauxActiviteChantiers = 0.0;

    // Métriques Équipes
    private long nombreEquipes = 0;
    /**
     * Rate read directly from the "equipes" section, like the other rates, and logged with one
     * decimal as a percentage.
     */
    private long equipesDisponibles = 0;
    private double tauxDisponibiliteEquipes = 0.0;

    // Métriques Maintenance (AVEC ALERTES)
    private long maintenancesEnRetard = 0;
    /**
     * Filled from the "maintenance" section of the principal response, not from the separate
     * maintenance dashboard that fills maintenancesEnRetardList.
     */
    private long maintenancesPlanifiees = 0;
    /**
     * The server's "alerteRetard" flag, copied as is; nothing here derives it from
     * maintenancesEnRetard.
     */
    private boolean alerteRetardMaintenance = false;


    /**
     * Employee counts and rate from the "employes" section; tauxActiviteEmployes also feeds
     * getTauxUtilisationGlobal.
     */
    private long nombreEmployes = 0;
    private long employesActifs = 0;
    private double tauxActiviteEmployes = 0.0;

    // Métriques Matériel
    private long nombreMateriel = 0;
    /**
     * Material counts from the "materiel" section; tauxDisponibiliteMateriel is the third input of
     * getTauxUtilisationGlobal.
     */
    private long materielDisponible = 0;
    private double tauxDisponibiliteMateriel = 0.0;


    /**
     * Comes from the planning section of the principal response; it is separate from
     * alertesDisponibilitesCount, which the alertes response fills.
     */
    private long disponibilitesEnAttenteCount = 0;
    private long evenementsAujourdhui = 0;
    /**
     * Written only by loadAlertes, as a copy of alertesConflitsCount; loadDashboardPrincipal never
     * sets it.
     */
    private long conflitsPlanningCount = 0;


    private long nombreDocuments = 0;
    /**
     * Server-supplied total, stored as is and not summed from the four per-category counts below.
     */
    private long totalAlertes = 0;
    private boolean alerteCritique = false;

    /**
     * The four per-category counts come only from the alertes response, so refreshAlertes updates
     * them without touching the principal metrics.
     */
    private long alertesMaintenanceCount = 0;
    private long alertesChantiersCount = 0;
    private long alertesDisponibilitesCount = 0;
    private long alertesConflitsCount = 0;

    // Initialisation immédiate des listes
    // Évite les NullPointerException lors du rendu avant chargement
    private List<ChantierResume> chantiersActifsList = new ArrayList<>();
    private List<ChantierEnRetard> chantiersEnRetardList = new ArrayList<>();
    private List<MaintenanceEnRetard> maintenancesEnRetardList = new ArrayList<>();
    private List<DisponibiliteEnAttente> disponibilitesEnAttenteList = new ArrayList<>();
    private List<DocumentRecent> documentsRecentsList = new ArrayList<>();




    /**
     * Initialisation complète du dashboard
     *
     * <p>Chargement des 4 vues dashboard + alertes
     */
    @PostConstruct
    public void init() {
        // The banner lines are logged on every call, including each manual refresh through
        // rafraichir.
        logger.info("═══════════════════════════════════════════════════════════════");
        logger.info("Initialisation du Dashboard BTP Xpress");
        logger.info("═══════════════════════════════════════════════════════════════");

        // The loaders write disjoint fields, so their order matters only for the summary log
        // below, which needs totalAlertes from loadAlertes. Because each loader catches its own
        // errors, a failing service call leaves its section at its previous values and the rest
        // still load.
        loadDashboardPrincipal();
        loadDashboardChantiers();
        loadDashboardRessources();
        loadDashboardMaintenance();
        loadAlertes();

        // totalAlertes is whatever loadAlertes last stored, or 0 on a first load whose alert call
        // failed.
        logger.info("✓ Dashboard initialisé avec succès - {} alertes détectées", totalAlertes);
    }

    /**
     * Charge le dashboard principal (vue d'ensemble)
     *
     * @see DashboardService#getDashboardPrincipal()
     */
    private void loadDashboardPrincipal() {
        // Everything below runs in one try block, so a runtime failure in any section stops the
        // later sections of this method. That failure is logged, and the fields already read stay
        // set.
        try {
            logger.debug("→ Chargement dashboard principal...");
            JsonNode dashboard = dashboardService.getDashboardPrincipal();

            // A null response leaves every field at its prior value: zero and empty lists on the
            // first load, or the previous data on a refresh.
            if (dashboard != null) {
                // Chantiers
                JsonNode chantiers = dashboard.get("chantiers");
                if (chantiers != null) {
                    // asLong(0) yields 0 for a JSON null or non-numeric text instead of failing.
                    nombreChantiers = chantiers.get("total").asLong(0);
                    chantiersActifs = chantiers.get("actifs").asLong(0);
                    // The percentage arrives precomputed; for example, 12 total and 9 active are
                    // shown with whatever rate the server sent, not recomputed to 75 here.
                    tauxActiviteChantiers = chantiers.get("tauxActivite").asDouble(0.0);
                    logger.debug("  ✓ Chantiers: {} total, {} actifs ({} %)",
                        nombreChantiers, chantiersActifs, String.format("%.1f", tauxActiviteChantiers));
                }

                // Équipes
                JsonNode equipes = dashboard.get("equipes");
                if (equipes != null) {
                    nombreEquipes = equipes.get("total").asLong(0);
                    equipesDisponibles = equipes.get("disponibles").asLong(0);
                    tauxDisponibiliteEquipes = equipes.get("tauxDisponibilite").asDouble(0.0);
                    logger.debug("  ✓ Équipes: {} total, {} disponibles ({} %)",
                        nombreEquipes, equipesDisponibles, String.format("%.1f", tauxDisponibiliteEquipes));
                }

                // Employés
                JsonNode employes = dashboard.get("employes");
                if (employes != null) {
                    nombreEmployes = employes.get("total").asLong(0);
                    employesActifs = employes.get("actifs").asLong(0);
                    tauxActiviteEmployes = employes.get("tauxActivite").asDouble(0.0);
                    logger.debug("  ✓ Employés: {} total, {} actifs ({} %)",
                        nombreEmployes, employesActifs, String.format("%.1f", tauxActiviteEmployes));
                }

                // Matériel
                JsonNode materiel = dashboard.get("materiel");
                if (materiel != null) {
                    nombreMateriel = materiel.get("total").asLong(0);
                    materielDisponible = materiel.get("disponible").asLong(0);
                    tauxDisponibiliteMateriel = materiel.get("tauxDisponibilite").asDouble(0.0);
                    logger.debug("  ✓ Matériel: {} total, {} disponible ({} %)",
                        nombreMateriel, materielDisponible, String.format("%.1f", tauxDisponibiliteMateriel));
                }

                // Maintenance (AVEC ALERTES)
                JsonNode maintenance = dashboard.get("maintenance");
                if (maintenance != null) {
                    maintenancesEnRetard = maintenance.get("enRetard").asLong(0);
                    maintenancesPlanifiees = maintenance.get("planifiees").asLong(0);
                    // asBoolean(false) treats a JSON null as no alert.
                    alerteRetardMaintenance = maintenance.get("alerteRetard").asBoolean(false);
                    logger.debug("  ✓ Maintenance: {} en retard, {} planifiées [Alerte: {}]",
                        maintenancesEnRetard, maintenancesPlanifiees, alerteRetardMaintenance);
                }

                // Planning
                JsonNode planning = dashboard.get("planning");
                if (planning != null) {
                    // Both planning counts come from the principal response; conflicts are absent
                    // here and come from loadAlertes.
                    evenementsAujourdhui = planning.get("evenementsAujourdhui").asLong(0);
                    disponibilitesEnAttenteCount = planning.get("disponibilitesEnAttente").asLong(0);
                    logger.debug("  ✓ Planning: {} événements aujourd'hui, {} disponibilités en attente",
                        evenementsAujourdhui, disponibilitesEnAttenteCount);
                }


                // Documents
                JsonNode documents = dashboard.get("documents");
                if (documents != null) {
                    // The total comes from the server and can exceed the number of recent
                    // documents listed below.
                    nombreDocuments = documents.get("total").asLong(0);

                    // Parsing documents récents
                    JsonNode recentsNode = documents.get("recents");
                    // If "recents" is missing or not an array, the list is left as it was, so a
                    // refresh can keep documents from the previous load.
                    if (recentsNode != null && recentsNode.isArray()) {
                        // Clearing before refilling stops a second init from appending duplicates
                        // of the same documents.
                        documentsRecentsList.clear(); // Sécurité avant remplissage
                        Iterator<JsonNode> iterator = recentsNode.elements();
                        while (iterator.hasNext()) {
                            JsonNode doc = iterator.next();
                            DocumentRecent docRecent = new DocumentRecent();
                            docRecent.setId(doc.get("id").asText());
                            docRecent.setNom(doc.get("nom").asText());
                            docRecent.setType(doc.get("type").asText());

                            // LocalDateTime.parse accepts only ISO local date-time text without an
                            // offset. A date-only or offset value fails, gets logged, and leaves
                            // dateCreation null, so the formatted getter returns an empty string.
                            String dateCreationStr = doc.get("dateCreation").asText();
                            try {
                                docRecent.setDateCreation(LocalDateTime.parse(dateCreationStr));
                            } catch (Exception e) {
                                logger.warn("Erreur parsing date document: {}", dateCreationStr);
                            }

                            // The row is added even when its date failed to parse, so the
                            // displayed count matches the array length.
                            documentsRecentsList.add(docRecent);
                        }
                    }
                    logger.debug("  ✓ Documents: {} total, {} récents chargés", nombreDocuments, documentsRecentsList.size());
                }

            } else {
                logger.warn("⚠ Dashboard principal: réponse null de l'API");
            }

        } catch (Exception e) {
            // Logged with the stack trace; the method then returns normally so init can go on to
            // the next loader.
            logger.error("❌ Erreur lors du chargement du dashboard principal", e);
        }
    }

    /**
     * Charge les détails du dashboard chantiers
     *
     * @see DashboardService#getDashboardChantiers()
     */
    private void loadDashboardChantiers() {
        // Fills the two chantier lists from the chantiers dashboard; the counts shown beside them
        // come from loadDashboardPrincipal.
        try {
            logger.debug("→ Chargement dashboard chantiers...");
            JsonNode dashboard = dashboardService.getDashboardChantiers();

            if (dashboard != null) {
                // Chantiers actifs
                JsonNode chantiersActifsNode = dashboard.get("chantiersActifs");
                // An absent or non-array "chantiersActifs" leaves the previous list untouched.
                if (chantiersActifsNode != null && chantiersActifsNode.isArray()) {
                    // Clearing before the loop keeps repeated loads from accumulating rows.
                    chantiersActifsList.clear(); // ✅ Sécurité

                    Iterator<JsonNode> iterator = chantiersActifsNode.elements();
                    while (iterator.hasNext()) {
                        JsonNode chantier = iterator.next();
                        ChantierResume c = new ChantierResume();

                        c.setId(chantier.get("id").asText());
                        // asText with a default substitutes that default only for a JSON null
                        // value; client falls back to "Non assigné".
                        c.setNom(chantier.get("nom").asText(""));
                        c.setAdresse(chantier.get("adresse").asText(""));
                        c.setClient(chantier.get("client").asText("Non assigné"));

                        // Parsing dates avec validation
                        if (chantier.has("dateDebut") && !chantier.get("dateDebut").isNull()) {
                            try {
                                c.setDateDebut(LocalDate.parse(chantier.get("dateDebut").asText()));
                            } catch (Exception e) {
                                logger.warn("Erreur parsing dateDebut: {}", chantier.get("dateDebut").asText());
                            }
                        }

                        // Same guard as dateDebut; the end date is parsed independently, so one
                        // bad date does not discard the other.
                        if (chantier.has("dateFinPrevue") && !chantier.get("dateFinPrevue").isNull()) {
                            try {
                                c.setDateFinPrevue(LocalDate.parse(chantier.get("dateFinPrevue").asText()));
                            } catch (Exception e) {
                                logger.warn("Erreur parsing dateFinPrevue: {}", chantier.get("dateFinPrevue").asText());
                            }
                        }

                        // budget and coutReel default to 0.0 for a JSON null, which feeds
                        // isDepassementBudget.
                        c.setStatut(chantier.get("statut").asText(""));
                        c.setBudget(chantier.get("budget").asDouble(0.0));
                        c.setCoutReel(chantier.get("coutReel").asDouble(0.0));
                        // avancement is read as an int; a JSON null gives 0.
                        c.setAvancement(chantier.get("avancement").asInt(0));

                        chantiersActifsList.add(c);
                    }
                    logger.debug("  ✓ {} chantiers actifs chargés", chantiersActifsList.size());
                }

                // Chantiers en retard (alertes)
                JsonNode chantiersEnRetardNode = dashboard.get("chantiersEnRetard");
                // The delayed list is refreshed independently of the active list above; either can
                // be present without the other.
                if (chantiersEnRetardNode != null && chantiersEnRetardNode.isArray()) {
                    chantiersEnRetardList.clear(); // ✅ Sécurité

                    Iterator<JsonNode> iterator = chantiersEnRetardNode.elements();
                    while (iterator.hasNext()) {
                        JsonNode chantier = iterator.next();
                        ChantierEnRetard c = new ChantierEnRetard();

                        c.setId(chantier.get("id").asText());
                        c.setNom(chantier.get("nom").asText(""));

                        // A missing or unparsable end date leaves the row in the list with an
                        // empty formatted date.
                        if (chantier.has("dateFinPrevue") && !chantier.get("dateFinPrevue").isNull()) {
                            try {
                                c.setDateFinPrevue(LocalDate.parse(chantier.get("dateFinPrevue").asText()));
                            } catch (Exception e) {
                                logger.warn("Erreur parsing dateFinPrevue retard: {}", chantier.get("dateFinPrevue").asText());
                            }
                        }

                        // The delay in days is taken from the server, not computed from
                        // dateFinPrevue.
                        c.setJoursRetard(chantier.get("joursRetard").asLong(0));
                        chantiersEnRetardList.add(c);
                    }
                    logger.debug("  ✓ {} chantiers en retard chargés", chantiersEnRetardList.size());
                }
            } else {
                // On a null response both chantier lists keep their previous content.
                logger.warn("⚠ Dashboard chantiers: réponse null de l'API");
            }

        } catch (Exception e) {
            logger.error("❌ Erreur lors du chargement du dashboard chantiers", e);
        }
    }

    /**
     * Charge les détails du dashboard ressources
     *
     * @see DashboardService#getDashboardRessources()
     */
    private void loadDashboardRessources() {
        // Reads only the pending-availability details; the pending count shown elsewhere comes
        // from the principal and alertes responses.
        try {
            logger.debug("→ Chargement dashboard ressources...");
            JsonNode ressources = dashboardService.getDashboardRessources();

            if (ressources != null) {
                // The list is replaced only when both "disponibilites" and its "enAttenteDetails"
                // array exist; otherwise it keeps its previous rows.
                JsonNode disponibilites = ressources.get("disponibilites");
                if (disponibilites != null) {
                    JsonNode enAttenteDetails = disponibilites.get("enAttenteDetails");
                    if (enAttenteDetails != null && enAttenteDetails.isArray()) {
                        // Cleared inside the array check, so a response without details does not
                        // empty the list.
                        disponibilitesEnAttenteList.clear(); // ✅ Sécurité

                        Iterator<JsonNode> iterator = enAttenteDetails.elements();
                        while (iterator.hasNext()) {
                            JsonNode dispo = iterator.next();
                            DisponibiliteEnAttente d = new DisponibiliteEnAttente();

                            d.setId(dispo.get("id").asText());
                            d.setEmploye(dispo.get("employe").asText(""));
                            d.setType(dispo.get("type").asText(""));
                            d.setMotif(dispo.get("motif").asText(""));

                            // Both dates share one try. If dateDebut fails, dateFin is never
                            // parsed; if only dateFin fails, dateDebut is kept. Either way
                            // getNombreJours returns 0 for that row.
                            try {
                                d.setDateDebut(LocalDateTime.parse(dispo.get("dateDebut").asText()));
                                d.setDateFin(LocalDateTime.parse(dispo.get("dateFin").asText()));
                            } catch (Exception e) {
                                logger.warn("Erreur parsing dates disponibilité");
                            }

                            // The row is kept even when its dates could not be parsed.
                            disponibilitesEnAttenteList.add(d);
                        }
                        logger.debug("  ✓ {} disponibilités en attente chargées", disponibilitesEnAttenteList.size());
                    }
                }
            } else {
                logger.warn("⚠ Dashboard ressources: réponse null de l'API");
            }

        } catch (Exception e) {
            logger.error("❌ Erreur lors du chargement du dashboard ressources", e);
        }
    }

    /**
     * Charge les détails du dashboard maintenance
     *
     * @see DashboardService#getDashboardMaintenance()
     */
    private void loadDashboardMaintenance() {
        // Fills only the short list of late maintenances; the late and planned counts come from
        // loadDashboardPrincipal.
        try {
            logger.debug("→ Chargement dashboard maintenance...");
            JsonNode maintenance = dashboardService.getDashboardMaintenance();

            if (maintenance != null) {
                // Maintenances en retard (top 5 pour alertes)
                JsonNode maintenancesEnRetardNode = maintenance.get("maintenancesEnRetard");
                if (maintenancesEnRetardNode != null && maintenancesEnRetardNode.isArray()) {
                    maintenancesEnRetardList.clear(); // ✅ Sécurité

                    Iterator<JsonNode> iterator = maintenancesEnRetardNode.elements();
                    int count = 0;
                    // The count guard stops reading after five rows. An array of 8 yields 5 rows
                    // and the log prints 5; an array of 3 yields all 3.
                    while (iterator.hasNext() && count < 5) {
                        JsonNode maint = iterator.next();
                        MaintenanceEnRetard m = new MaintenanceEnRetard();

                        m.setId(maint.get("id").asText());
                        m.setMateriel(maint.get("materiel").asText(""));
                        m.setType(maint.get("type").asText(""));
                        m.setDescription(maint.get("description").asText(""));

                        // An absent or null datePrevue is skipped silently; an unparsable one is
                        // logged and left null.
                        if (maint.has("datePrevue") && !maint.get("datePrevue").isNull()) {
                            try {
                                m.setDatePrevue(LocalDate.parse(maint.get("datePrevue").asText()));
                            } catch (Exception e) {
                                logger.warn("Erreur parsing datePrevue maintenance");
                            }
                        }

                        // The delay comes from the server, not from datePrevue.
                        m.setJoursRetard(maint.get("joursRetard").asLong(0));

                        maintenancesEnRetardList.add(m);
                        // The count only goes up after a row is added, so five rows are always
                        // kept when the array has at least five.
                        count++;
                    }
                    logger.debug("  ✓ {} maintenances en retard chargées (affichage limité à 5)", maintenancesEnRetardList.size());
                }
            } else {
                logger.warn("⚠ Dashboard maintenance: réponse null de l'API");
            }

        } catch (Exception e) {
            logger.error("❌ Erreur lors du chargement du dashboard maintenance", e);
        }
    }

    /**
     * Charge les alertes consolidées
     *
     * @see DashboardService#getAlertes()
     */
    private void loadAlertes() {
        // Fills the alert counts and flags; it is also the only work refreshAlertes repeats.
        try {
            logger.debug("→ Chargement alertes...");
            JsonNode alertes = dashboardService.getAlertes();

            if (alertes != null) {
                // The two top-level fields must be present: a missing one makes the chained call
                // throw, and the catch then skips every category below.
                totalAlertes = alertes.get("totalAlertes").asLong(0);
                // alerteCritique is the server's flag; nothing here derives it from the counts.
                alerteCritique = alertes.get("alerteCritique").asBoolean(false);

                // Maintenance
                JsonNode maintenanceNode = alertes.get("maintenance");
                // Each category is read only when its node exists; a missing category keeps its
                // previous count.
                if (maintenanceNode != null) {
                    alertesMaintenanceCount = maintenanceNode.get("enRetard").asLong(0);
                }

                // Chantiers
                JsonNode chantiersNode = alertes.get("chantiers");
                if (chantiersNode != null) {
                    alertesChantiersCount = chantiersNode.get("enRetard").asLong(0);
                }

                // Disponibilités
                JsonNode disponibilitesNode = alertes.get("disponibilites");
                if (disponibilitesNode != null) {
                    alertesDisponibilitesCount = disponibilitesNode.get("enAttente").asLong(0);
                }

                // Planning
                JsonNode planningNode = alertes.get("planning");
                // Unlike the other categories, "conflits" is checked with has, so a planning node
                // without it leaves both conflict counts unchanged.
                if (planningNode != null && planningNode.has("conflits")) {
                    alertesConflitsCount = planningNode.get("conflits").asLong(0);
                    // Mirrors the conflict count into the planning metric, which has no other
                    // source.
                    conflitsPlanningCount = alertesConflitsCount;
                }

                logger.debug("  ✓ Alertes chargées: {} total [Maintenance: {}, Chantiers: {}, Disponibilités: {}, Conflits: {}]",
                    totalAlertes, alertesMaintenanceCount, alertesChantiersCount, alertesDisponibilitesCount, alertesConflitsCount);

            } else {
                logger.warn("⚠ Alertes: réponse null de l'API");
            }

        } catch (Exception e) {
            logger.error("❌ Erreur lors du chargement des alertes", e);
        }
    }

    /**
     * Rafraîchit manuellement les données du dashboard
     *
     * @see #init()
     */
    public void rafraichir() {
        logger.info("⟳ Rafraîchissement manuel du dashboard demandé");
        // Calls the @PostConstruct method directly, so the startup banner is logged again.
        init();
    }

    /**
     * Rafraîchit uniquement les alertes (optimisation)
     */
    public void refreshAlertes() {
        logger.debug("⟳ Rafraîchissement des alertes...");
        loadAlertes();
    }


    /**
     * Calcule le taux d'utilisation global
     *
     * @return moyenne des taux (chantiers + employés + matériel) / 3
     */
    public double getTauxUtilisationGlobal() {
        return (tauxActiviteChantiers + tauxActiviteEmployes + tauxDisponibiliteMateriel) / 3.0;
    }

    /**
     * Retourne l'icône PrimeFaces pour un document
     */
    public String getIconeDocument(final String type) {
        if (type == null) return "pi pi-file";

        switch (type.toUpperCase()) {
            case "DEVIS":
            case "FACTURE":
                return "pi pi-file-pdf";
            case "CONTRAT":
                return "pi pi-file-edit";
            case "PLAN":
                return "pi pi-image";
            default:
                return "pi pi-file";
        }
    }

    /**
     * Retourne la classe CSS du badge statut chantier
     */
    public String getBadgeClasseStatut(final String statut) {
        if (statut == null) return "";

        switch (statut.toUpperCase()) {
            case "EN_COURS":
                return "badge-en-cours";
            case "PLANIFIE":
                return "badge-planifie";
            case "TERMINE":
                return "badge-termine";
            case "SUSPENDU":
                return "badge-suspendu";
            case "ANNULE":
                return "badge-annule";
            default:
                return "";
        }
    }

    /**
     * Retourne la sévérité PrimeFaces selon le type de disponibilité
     */
    public String getSeveriteDisponibilite(final String type) {
        if (type == null) return "info";

        switch (type.toUpperCase()) {
            case "CONGE":
                return "info";
            case "MALADIE":
                return "warning";
            case "FORMATION":
                return "success";
            default:
                return "info";
        }
    }




    public DashboardService getDashboardService() {
        return dashboardService;
    }

    public long getNombreChantiers() {
        return nombreChantiers;
    }

    public long getChantiersActifs() {
        return chantiersActifs;
    }

    public double getTauxActiviteChantiers() {
        return tauxActiviteChantiers;
    }

    public long getNombreEquipes() {
        return nombreEquipes;
    }

    public long getEquipesDisponibles() {
        return equipesDisponibles;
    }

    public double getTauxDisponibiliteEquipes() {
        return tauxDisponibiliteEquipes;
    }

    public long getMaintenancesEnRetard() {
        return maintenancesEnRetard;
    }

    public long getMaintenancesPlanifiees() {
        return maintenancesPlanifiees;
    }

    public boolean isAlerteRetardMaintenance() {
        return alerteRetardMaintenance;
    }

    public long getNombreEmployes() {
        return nombreEmployes;
    }

    public long getEmployesActifs() {
        return employesActifs;
    }

    public double getTauxActiviteEmployes() {
        return tauxActiviteEmployes;
    }

    public long getNombreMateriel() {
        return nombreMateriel;
    }

    public long getMaterielDisponible() {
        return materielDisponible;
    }

    public double getTauxDisponibiliteMateriel() {
        return tauxDisponibiliteMateriel;
    }

    public long getDisponibilitesEnAttenteCount() {
        return disponibilitesEnAttenteCount;
    }

    public long getEvenementsAujourdhui() {
        return evenementsAujourdhui;
    }

    public long getConflitsPlanningCount() {
        return conflitsPlanningCount;
    }

    public long getNombreDocuments() {
        return nombreDocuments;
    }


    public long getTotalAlertes() {
        return totalAlertes;
    }

    public boolean isAlerteCritique() {
        return alerteCritique;
    }

    public long getAlertesMaintenanceCount() {
        return alertesMaintenanceCount;
    }

    public long getAlertesChantiersCount() {
        return alertesChantiersCount;
    }

    public long getAlertesDisponibilitesCount() {
        return alertesDisponibilitesCount;
    }

    public long getAlertesConflitsCount() {
        return alertesConflitsCount;
    }

    /**
     * Returns the live list, not a copy; later loads clear and refill this same instance.
     */
    public List<ChantierResume> getChantiersActifsList() {
        return chantiersActifsList;
    }

    public List<ChantierEnRetard> getChantiersEnRetardList() {
        return chantiersEnRetardList;
    }

    public List<MaintenanceEnRetard> getMaintenancesEnRetardList() {
        return maintenancesEnRetardList;
    }

    public List<DisponibiliteEnAttente> getDisponibilitesEnAttenteList() {
        return disponibilitesEnAttenteList;
    }

    public List<DocumentRecent> getDocumentsRecentsList() {
        return documentsRecentsList;
    }


    public void setDashboardService(final DashboardService dashboardService) {
        this.dashboardService = dashboardService;
    }

    public void setNombreChantiers(final long nombreChantiers) {
        this.nombreChantiers = nombreChantiers;
    }

    public void setChantiersActifs(final long chantiersActifs) {
        this.chantiersActifs = chantiersActifs;
    }

    public void setTauxActiviteChantiers(final double tauxActiviteChantiers) {
        this.tauxActiviteChantiers = tauxActiviteChantiers;
    }

    public void setNombreEquipes(final long nombreEquipes) {
        this.nombreEquipes = nombreEquipes;
    }

    public void setEquipesDisponibles(final long equipesDisponibles) {
        this.equipesDisponibles = equipesDisponibles;
    }

    public void setTauxDisponibiliteEquipes(final double tauxDisponibiliteEquipes) {
        this.tauxDisponibiliteEquipes = tauxDisponibiliteEquipes;
    }

    public void setMaintenancesEnRetard(final long maintenancesEnRetard) {
        this.maintenancesEnRetard = maintenancesEnRetard;
    }

    public void setMaintenancesPlanifiees(final long maintenancesPlanifiees) {
        this.maintenancesPlanifiees = maintenancesPlanifiees;
    }

    public void setAlerteRetardMaintenance(final boolean alerteRetardMaintenance) {
        this.alerteRetardMaintenance = alerteRetardMaintenance;
    }

    public void setNombreEmployes(final long nombreEmployes) {
        this.nombreEmployes = nombreEmployes;
    }

    public void setEmployesActifs(final long employesActifs) {
        this.employesActifs = employesActifs;
    }

    public void setTauxActiviteEmployes(final double tauxActiviteEmployes) {
        this.tauxActiviteEmployes = tauxActiviteEmployes;
    }

    public void setNombreMateriel(final long nombreMateriel) {
        this.nombreMateriel = nombreMateriel;
    }

    public void setMaterielDisponible(final long materielDisponible) {
        this.materielDisponible = materielDisponible;
    }

    public void setTauxDisponibiliteMateriel(final double tauxDisponibiliteMateriel) {
        this.tauxDisponibiliteMateriel = tauxDisponibiliteMateriel;
    }

    public void setDisponibilitesEnAttenteCount(final long disponibilitesEnAttenteCount) {
        this.disponibilitesEnAttenteCount = disponibilitesEnAttenteCount;
    }

    public void setEvenementsAujourdhui(final long evenementsAujourdhui) {
        this.evenementsAujourdhui = evenementsAujourdhui;
    }

    public void setConflitsPlanningCount(final long conflitsPlanningCount) {
        this.conflitsPlanningCount = conflitsPlanningCount;
    }

    public void setNombreDocuments(final long nombreDocuments) {
        this.nombreDocuments = nombreDocuments;
    }

    public void setTotalAlertes(final long totalAlertes) {
        this.totalAlertes = totalAlertes;
    }

    public void setAlerteCritique(final boolean alerteCritique) {
        this.alerteCritique = alerteCritique;
    }

    public void setAlertesMaintenanceCount(final long alertesMaintenanceCount) {
        this.alertesMaintenanceCount = alertesMaintenanceCount;
    }

    public void setAlertesChantiersCount(final long alertesChantiersCount) {
        this.alertesChantiersCount = alertesChantiersCount;
    }

    public void setAlertesDisponibilitesCount(final long alertesDisponibilitesCount) {
        this.alertesDisponibilitesCount = alertesDisponibilitesCount;
    }

    public void setAlertesConflitsCount(final long alertesConflitsCount) {
        this.alertesConflitsCount = alertesConflitsCount;
    }

    /**
     * Replaces the list instance; later loads clear and fill whichever list is set here at that
     * time.
     */
    public void setChantiersActifsList(final List<ChantierResume> chantiersActifsList) {
        this.chantiersActifsList = chantiersActifsList;
    }

    public void setChantiersEnRetardList(final List<ChantierEnRetard> chantiersEnRetardList) {
        this.chantiersEnRetardList = chantiersEnRetardList;
    }

    public void setMaintenancesEnRetardList(final List<MaintenanceEnRetard> maintenancesEnRetardList) {
        this.maintenancesEnRetardList = maintenancesEnRetardList;
    }

    public void setDisponibilitesEnAttenteList(final List<DisponibiliteEnAttente> disponibilitesEnAttenteList) {
        this.disponibilitesEnAttenteList = disponibilitesEnAttenteList;
    }

    public void setDocumentsRecentsList(final List<DocumentRecent> documentsRecentsList) {
        this.documentsRecentsList = documentsRecentsList;
    }


    /**
     * Row for chantiersActifsList, built field by field in loadDashboardChantiers; the dates stay
     * null when absent or unparsable.
     */
    public static class ChantierResume implements Serializable {
        private String id;
        private String nom;
        private String adresse;
        private String client;
        private LocalDate dateDebut;
        private LocalDate dateFinPrevue;
        private String statut;
        private double budget;
        private double coutReel;
        private int avancement;

        /**
         * Returns an empty string for a null date, so the page needs no null test.
         */
        public String getDateDebutFormatee() {
            return dateDebut != null ? dateDebut.format(DATE_FORMATTER) : "";
        }

        public String getDateFinPrevueFormatee() {
            return dateFinPrevue != null ? dateFinPrevue.format(DATE_FORMATTER) : "";
        }

        /**
         * Strict comparison: a cost equal to the budget is not an overrun. With budget 1000 and
         * cost 1000.01 it returns true. Because budget defaults to 0.0 for a JSON null, any
         * positive cost then counts as an overrun.
         */
        public boolean isDepassementBudget() {
            return coutReel > budget;
        }


        public String getId() {
            return id;
        }

        public String getNom() {
            return nom;
        }

        public String getAdresse() {
            return adresse;
        }

        public String getClient() {
            return client;
        }

        public LocalDate getDateDebut() {
            return dateDebut;
        }

        public LocalDate getDateFinPrevue() {
            return dateFinPrevue;
        }

        public String getStatut() {
            return statut;
        }

        public double getBudget() {
            return budget;
        }

        public double getCoutReel() {
            return coutReel;
        }

        public int getAvancement() {
            return avancement;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public void setNom(final String nom) {
            this.nom = nom;
        }

        public void setAdresse(final String adresse) {
            this.adresse = adresse;
        }

        public void setClient(final String client) {
            this.client = client;
        }

        public void setDateDebut(final LocalDate dateDebut) {
            this.dateDebut = dateDebut;
        }

        public void setDateFinPrevue(final LocalDate dateFinPrevue) {
            this.dateFinPrevue = dateFinPrevue;
        }

        public void setStatut(final String statut) {
            this.statut = statut;
        }

        public void setBudget(final double budget) {
            this.budget = budget;
        }

        public void setCoutReel(final double coutReel) {
            this.coutReel = coutReel;
        }

        public void setAvancement(final int avancement) {
            this.avancement = avancement;
        }
    }

    /**
     * Row for chantiersEnRetardList; joursRetard is the server's value and is not tied to
     * dateFinPrevue here.
     */
    public static class ChantierEnRetard implements Serializable {
        private String id;
        private String nom;
        private LocalDate dateFinPrevue;
        private long joursRetard;

        /**
         * Empty string when the end date was absent or failed to parse.
         */
        public String getDateFinPrevueFormatee() {
            return dateFinPrevue != null ? dateFinPrevue.format(DATE_FORMATTER) : "";
        }


        public String getId() {
            return id;
        }

        public String getNom() {
            return nom;
        }

        public LocalDate getDateFinPrevue() {
            return dateFinPrevue;
        }

        public long getJoursRetard() {
            return joursRetard;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public void setNom(final String nom) {
            this.nom = nom;
        }

        public void setDateFinPrevue(final LocalDate dateFinPrevue) {
            this.dateFinPrevue = dateFinPrevue;
        }

        public void setJoursRetard(final long joursRetard) {
            this.joursRetard = joursRetard;
        }
    }

    /**
     * Row for maintenancesEnRetardList, of which loadDashboardMaintenance keeps at most five.
     */
    public static class MaintenanceEnRetard implements Serializable {
        private String id;
        private String materiel;
        private String type;
        private String description;
        private LocalDate datePrevue;
        private long joursRetard;

        /**
         * Same null-to-empty rule as the other date helpers, using the day-first date pattern.
         */
        public String getDatePrevueFormatee() {
            return datePrevue != null ? datePrevue.format(DATE_FORMATTER) : "";
        }


        public String getId() {
            return id;
        }

        public String getMateriel() {
            return materiel;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public LocalDate getDatePrevue() {
            return datePrevue;
        }

        public long getJoursRetard() {
            return joursRetard;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public void setMateriel(final String materiel) {
            this.materiel = materiel;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        public void setDatePrevue(final LocalDate datePrevue) {
            this.datePrevue = datePrevue;
        }

        public void setJoursRetard(final long joursRetard) {
            this.joursRetard = joursRetard;
        }
    }

    /**
     * Row for disponibilitesEnAttenteList; its dates carry a time of day, but the helpers below
     * show only the date.
     */
    public static class DisponibiliteEnAttente implements Serializable {
        private String id;
        private String employe;
        private String type;
        private LocalDateTime dateDebut;
        private LocalDateTime dateFin;
        private String motif;

        /**
         * Formats a date-time with the date-only pattern, so the time of day is dropped from the
         * display.
         */
        public String getDateDebutFormatee() {
            return dateDebut != null ? dateDebut.format(DATE_FORMATTER) : "";
        }

        public String getDateFinFormatee() {
            return dateFin != null ? dateFin.format(DATE_FORMATTER) : "";
        }

        /**
         * Counts days inclusively from the truncated duration. From 08:00 one day to 17:00 three
         * days later is 3 days 9 hours; toDays gives 3, so the result is 4. Equal start and end
         * give 1, and an end before the start gives a count below 1.
         */
        public long getNombreJours() {
            if (dateDebut != null && dateFin != null) {
                return Duration.between(dateDebut, dateFin).toDays() + 1;
            }
            return 0;
        }


        public String getId() {
            return id;
        }

        public String getEmploye() {
            return employe;
        }

        public String getType() {
            return type;
        }

        public LocalDateTime getDateDebut() {
            return dateDebut;
        }

        public LocalDateTime getDateFin() {
            return dateFin;
        }

        public String getMotif() {
            return motif;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public void setEmploye(final String employe) {
            this.employe = employe;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public void setDateDebut(final LocalDateTime dateDebut) {
            this.dateDebut = dateDebut;
        }

        public void setDateFin(final LocalDateTime dateFin) {
            this.dateFin = dateFin;
        }

        public void setMotif(final String motif) {
            this.motif = motif;
        }
    }

    /**
     * Row for documentsRecentsList, filled in loadDashboardPrincipal; dateCreation is null when
     * its text failed to parse.
     */
    public static class DocumentRecent implements Serializable {
        private String id;
        private String nom;
        private String type;
        private LocalDateTime dateCreation;

        /**
         * The only helper that uses the date-time pattern, so document creation times are shown
         * with hour and minute.
         */
        public String getDateCreationFormatee() {
            return dateCreation != null ? dateCreation.format(DATETIME_FORMATTER) : "";
        }


        public String getId() {
            return id;
        }

        public String getNom() {
            return nom;
        }

        public String getType() {
            return type;
        }

        public LocalDateTime getDateCreation() {
            return dateCreation;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public void setNom(final String nom) {
            this.nom = nom;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public void setDateCreation(final LocalDateTime dateCreation) {
            this.dateCreation = dateCreation;
        }
    }
}
