/*
 * Command-line walk of a parsed package: main reads an optional language (null when absent), and
 * printManifest prints the manifest title, each organization's item tree through printItems, then
 * recurses into submanifests. The top manifest is passed down throughout, so resource and
 * submanifest lookups by identifierref start at the root and also find targets that live in a
 * submanifest.
 */
package at.jku.fim.ims.cps2;

import at.jku.fim.ims.util.LanguageCode;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * The library example of the README: parses a content package and prints
 * its organizations as trees of item titles in the chosen language, with the
 * URI of each item's resource.
 * <p>
 * Usage: <code>PrintTree path/to/imsmanifest.xml [language]</code>
 * </p>
 */
public class PrintTree
{
  public static void main(String[] args) throws Exception
  {
    LanguageCode lang = args.length > 1 ? new LanguageCode(args[1]) : null;
    Manifest manifest = new CPSParser(args[0]).parse();
    printManifest(manifest, manifest, lang);
  }

  private static void printManifest(Manifest top, Manifest manifest, LanguageCode lang)
  {
    System.out.println("Manifest " + manifest.getIdentifier() + ": "
        + manifest.getTitle(lang));
    Iterator orgs = manifest.getOrganizations().organizationIterator();
    while (orgs.hasNext())
    {
      Organization org = (Organization)orgs.next();
      System.out.println("  Organization " + org.getIdentifier() + ": "
          + org.getTitle(lang));
      printItems(top, org.itemIterator(), lang, "    ");
    }
    ListIterator subs = manifest.manifestIterator();
    while (subs.hasNext())
    {
      printManifest(top, (Manifest)subs.next(), lang);
    }
  }

  private static void printItems(Manifest top, ListIterator items, LanguageCode lang, String indent)
  {
    while (items.hasNext())
    {
      Item item = (Item)items.next();
      Resource res = top.findResourceWithIdentifier(item.getIdentifierref());
      String title = item.getTitle(lang);
      // An item without a title in that language prints its identifier; an identifierref naming a
      // submanifest adds "-> manifest" plus that identifier.
      System.out.println(indent + (title != null ? title : item.getIdentifier())
          + (item.isVisible() ? "" : " (hidden)")
          + (res != null ? " -> " + res.getURI(item.getParameters()) : "")
          + (top.findSubmanifestWithIdentifier(item.getIdentifierref()) != null
             ? " -> manifest " + item.getIdentifierref() : ""));
      // Recurses into child items, indenting each level two more spaces.
      printItems(top, item.itemIterator(), lang, indent + "  ");
    }
  }
}
