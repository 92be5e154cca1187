<?xml version="1.0" encoding="UTF-8"?>
<!--
  Renders a metadata element of a content package (IMS metadata 1.1, 1.2,
  1.2.1, 1.2.2 or LOM) as an HTML table: one row per element holding text,
  a heading row per element grouping others. Of the strings given in several
  languages (langstring with xml:lang, LOM string with language) the one in
  the language langToRender is shown, else the first.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:param name="langToRender" select="''"/>
  <xsl:variable name="lang" select="translate(string($langToRender),
    'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')"/>

  <xsl:template match="/">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <!-- the element the transformation starts at: the metadata element or
       one selected in it -->
  <xsl:template match="*">
    <table class="metadata">
      <xsl:apply-templates select="*" mode="field"/>
    </table>
  </xsl:template>

  <!-- an element grouping other elements -->
  <xsl:template match="*" mode="field">
    <tr>
      <th class="group" colspan="2"><xsl:value-of select="local-name()"/></th>
    </tr>
    <xsl:apply-templates select="*" mode="field"/>
  </xsl:template>

  <!-- an element holding text, or strings in one or more languages -->
  <xsl:template mode="field" match="*[not(*) or
      not(*[local-name() != 'langstring' and local-name() != 'string'])]">
    <xsl:variable name="strings" select="*"/>
    <xsl:variable name="inLang" select="$strings[$lang != '' and
      starts-with(translate(@xml:lang | @language,
        'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz'), $lang)]"/>
    <tr>
      <th><xsl:value-of select="local-name()"/></th>
      <td>
        <xsl:choose>
          <xsl:when test="not($strings)"><xsl:value-of select="."/></xsl:when>
          <xsl:when test="$inLang"><xsl:value-of select="$inLang[1]"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="$strings[1]"/></xsl:otherwise>
        </xsl:choose>
      </td>
    </tr>
  </xsl:template>
</xsl:stylesheet>
