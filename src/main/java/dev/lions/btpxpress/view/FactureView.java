/*
 * Loads invoices from FactureService as generic maps and converts each one into a Facture row in
 * the inherited items list. It then passes that list, with the predicates built from the filter
 * fields, to applyFilters. init runs after injection and triggers the first load. loadFactureById
 * and viewDetails look rows up in items by the view-side id computed during conversion. Creation
 * and saving add rows only to the in-memory list, while deletion and update only log. The filters,
 * the list and the selected row are all held by this view-scoped bean.
 */
package dev.lions.btpxpress.view;

import dev.lions.btpxpress.service.FactureService;

import jakarta.annotation.PostConstruct;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean JSF pour la gestion des factures. Connecté au service REST
 * FactureService.
 */
@Named("factureView")
@ViewScoped
public class FactureView extends BaseListView<FactureView.Facture, Long> implements Serializable {

  private static final Logger LOG = LoggerFactory.getLogger(FactureView.class);

  @Getter
  @Setter
  @Inject
  FactureService factureService;



  @Getter
  @Setter private String filtreNumero;
  @Getter
  @Setter private String filtreClient;
  @Getter private String filtreStatut;
  @Getter
  @Setter private Long factureId;

  @Override
  @PostConstruct
  public void init() {
    // Par défaut, afficher tous les statuts si aucun filtre n'est défini
    if (filtreStatut == null) {
      // "TOUS" is the value buildFilters treats as no status filter.
      this.filtreStatut = "TOUS";
    }
    loadItems();
  }

  public void setFiltreStatut(String statut) {
    this.filtreStatut = statut;
  }


  @Override
  public void loadItems() {
    // Set for the whole load and cleared in the finally block, so it returns to false even when
    // conversion throws.
    loading = true;
    try {
      // Charger depuis l'API REST uniquement
      items = new ArrayList<>();
      List<Map<String, Object>> facturesData = factureService.getAllFactures();

      // Convertir les Maps en objets Facture
      for (Map<String, Object> data : facturesData) {
        Facture f = new Facture();
        // The view id is the hashCode of the API id's text, not the API id itself: an id of 42
        // becomes "42".hashCode() = 1662. Ids passed to loadFactureById or viewDetails must use
        // this derived value.
        f.setId(data.get("id") != null ? Long.valueOf(data.get("id").toString().hashCode()) : null);
        f.setNumero((String) data.get("numero"));
        f.setObjet((String) data.get("objet"));

        // Gérer client qui peut être une Map ou une String
        Object clientObj = data.get("client");
        if (clientObj instanceof Map) {
          Map<String, Object> clientData = (Map<String, Object>) clientObj;
          String entreprise = (String) clientData.get("entreprise");
          String nom = (String) clientData.get("nom");
          String prenom = (String) clientData.get("prenom");
          // A non-blank entreprise wins. Otherwise the label is prenom followed by a space, then
          // nom, with missing parts left out: prenom "A" and nom "B" give "A B", and nom "B" alone
          // gives "B".
          f.setClient(
                  entreprise != null && !entreprise.trim().isEmpty()
                          ? entreprise
                          : ((prenom != null ? prenom + " " : "") + (nom != null ? nom : "")));
        } else if (clientObj instanceof String) {
          f.setClient((String) clientObj);
        } else {
          // Covers a missing client as well as any value that is neither a Map nor a String.
          f.setClient("N/A");
        }

        if (data.get("dateEmission") != null) {
          // LocalDate.parse expects ISO yyyy-MM-dd text. Any other format throws, which sends the
          // whole load to the catch block.
          f.setDateEmission(LocalDate.parse(data.get("dateEmission").toString()));
        }
        if (data.get("dateEcheance") != null) {
          f.setDateEcheance(LocalDate.parse(data.get("dateEcheance").toString()));
        }
        if (data.get("datePaiement") != null) {
          f.setDatePaiement(LocalDate.parse(data.get("datePaiement").toString()));
        }
        f.setStatut((String) data.get("statut"));

        // Gérer les montants (nombre ou texte)
        Object montantHTObj = data.get("montantHT");
        if (montantHTObj != null) {
          // Accepts either a JSON number or numeric text: "12.5" becomes 12.5. A missing amount
          // becomes 0.0, and non-numeric text throws and aborts the load.
          f.setMontantHT(
                  montantHTObj instanceof Number
                          ? ((Number) montantHTObj).doubleValue()
                          : Double.parseDouble(montantHTObj.toString()));
        } else {
          f.setMontantHT(0.0);
        }

        Object montantTTCObj = data.get("montantTTC");
        if (montantTTCObj != null) {
          f.setMontantTTC(
                  montantTTCObj instanceof Number
                          ? ((Number) montantTTCObj).doubleValue()
                          : Double.parseDouble(montantTTCObj.toString()));
        } else {
          f.setMontantTTC(0.0);
        }

        Object montantPayeObj = data.get("montantPaye");
        if (montantPayeObj != null) {
          f.setMontantPaye(
                  montantPayeObj instanceof Number
                          ? ((Number) montantPayeObj).doubleValue()
                          : Double.parseDouble(montantPayeObj.toString()));
        } else {
          f.setMontantPaye(0.0);
        }

        if (data.get("dateCreation") != null) {
          // Expects ISO local date-time text without an offset.
          f.setDateCreation(LocalDateTime.parse(data.get("dateCreation").toString()));
        }
        items.add(f);
      }

      LOG.info("Factures chargées depuis l'API : {} élément(s)", items.size());
      // Filtering runs only after every row has been converted.
      applyFilters(items, buildFilters());
    } catch (Exception e) {
      // Any failure in fetching or converting discards the rows converted so far, leaving an empty
      // list.
      LOG.error("Erreur chargement factures depuis l'API", e);
      items = new ArrayList<>();
      filteredItems = new ArrayList<>();
      addErrorMessage("Erreur lors du chargement des données");
    } finally {
      loading = false;
    }
  }

  private List<Predicate<Facture>> buildFilters() {
    List<Predicate<Facture>> filters = new ArrayList<>();
    if (filtreNumero != null && !filtreNumero.trim().isEmpty()) {
      // Case-insensitive substring match, so the filter "fac" keeps a numero of "FAC-12".
      filters.add(f -> f.getNumero() != null && f.getNumero().toLowerCase().contains(filtreNumero.toLowerCase()));
    }
    if (filtreClient != null && !filtreClient.trim().isEmpty()) {
      filters.add(f -> f.getClient() != null && f.getClient().toLowerCase().contains(filtreClient.toLowerCase()));
    }
    // Status matching is exact and case-sensitive. A blank value or "TOUS" adds no predicate.
    if (filtreStatut != null && !filtreStatut.trim().isEmpty() && !"TOUS".equals(filtreStatut)) {
      filters.add(f -> filtreStatut.equals(f.getStatut()));
    }
    return filters;
  }

  @Override
  protected void resetFilterFields() {
    filtreNumero = null;
    filtreClient = null;
    // Restores "TOUS" rather than null, matching the default set in init.
    filtreStatut = "TOUS";
  }

  @Override
  protected String getDetailsPath() {
    return "/factures/";
  }

  @Override
  protected String getCreatePath() {
    return "/factures/nouveau";
  }

  @Override
  protected void performDelete() {
    LOG.info("Suppression facture : {}", selectedItem.getId());
  }

  @Override
  protected Facture createNewEntity() {
    // A new invoice starts as a draft, due 30 days after its emission date, with all amounts at
    // zero.
    Facture facture = new Facture();
    facture.setStatut("BROUILLON");
    facture.setDateEmission(LocalDate.now());
    facture.setDateEcheance(LocalDate.now().plusDays(30));
    facture.setMontantHT(0.0);
    facture.setMontantTTC(0.0);
    facture.setMontantPaye(0.0);
    facture.setDateCreation(LocalDateTime.now());
    return facture;
  }

  @Override
  protected void performCreate() {
    // Keeps an id that was already set and otherwise uses the current epoch milliseconds. The row
    // is added to items only.
    if (selectedItem.getId() == null) {
      selectedItem.setId(System.currentTimeMillis());
    }
    selectedItem.setDateCreation(LocalDateTime.now());
    items.add(selectedItem);
    LOG.info("Created: {}", selectedItem);
  }

  @Override
  protected void performUpdate() {
    // Juste logger - pas de vraie mise à jour en base
    LOG.info("Updated: {}", selectedItem);
  }

  @Override
  protected Long getEntityId(Facture entity) {
    return entity.getId();
  }

  @Override
  public String createNew() {
    selectedItem = new Facture();
    selectedItem.setStatut("BROUILLON");
    selectedItem.setDateEmission(LocalDate.now());
    selectedItem.setDateEcheance(LocalDate.now().plusDays(30));
    return getCreatePath() + "?faces-redirect=true";
  }

  public String saveNew() {
    if (selectedItem == null) {
      selectedItem = new Facture();
    }
    // Unlike performCreate, this always overwrites any existing id with the current milliseconds.
    selectedItem.setId(System.currentTimeMillis());
    selectedItem.setDateCreation(LocalDateTime.now());
    items.add(selectedItem);
    LOG.info("Nouvelle facture créée : {}", selectedItem.getNumero());
    return "/factures?faces-redirect=true";
  }

  public void loadFactureById() {
    if (factureId != null) {
      // Reloads from the API first, so the lookup sees fresh data with the current filters
      // applied. It leaves selectedItem null when no row has that derived id.
      loadItems();
      selectedItem =
              items.stream().filter(f -> f.getId().equals(factureId)).findFirst().orElse(null);
      if (selectedItem == null) {
        LOG.warn("Facture avec ID {} non trouvé", factureId);
      }
    }
  }

  @Override
  public String viewDetails(Long id) {
    // Searches only the rows already in items. When the id is not found, the user goes back to the
    // list instead of the details page.
    selectedItem = items.stream().filter(f -> f.getId().equals(id)).findFirst().orElse(null);
    if (selectedItem != null) {
      // With the id 1662, this yields "/factures/details?id=1662&faces-redirect=true".
      return getDetailsPath() + "details?id=" + id + "&faces-redirect=true";
    }
    return "/factures?faces-redirect=true";
  }

  public double getMontantRestant(Facture facture) {
    // Returns TTC minus the amount paid: 1200 and 450 give 750. An overpaid invoice gives a
    // negative result.
    return facture.getMontantTTC() - facture.getMontantPaye();
  }

  public boolean isEnRetard(Facture facture) {
    // Only a due date strictly before today counts as late, so an invoice due today is not late.
    // Any status other than "PAYEE", including null, counts as unpaid.
    if (facture.getDateEcheance() != null
            && facture.getDateEcheance().isBefore(LocalDate.now())
            && !"PAYEE".equals(facture.getStatut())) {
      return true;
    }
    return false;
  }

  /**
   * Row model for the table and forms. Its primitive amounts default to 0.0 rather than null.
   */
  @Getter
  @Setter
  public static class Facture {
    private Long id;
    private String numero;
    private String objet;
    private String client;
    private LocalDate dateEmission;
    private LocalDate dateEcheance;
    private LocalDate datePaiement;
    private String statut;
    private double montantHT;
    private double montantTTC;
    private double montantPaye;
    private LocalDateTime dateCreation;
  }
}
