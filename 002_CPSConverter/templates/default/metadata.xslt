<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows metadata as nested definition lists: element names as terms, texts as definitions.
     Texts in another language than langToRender are left out. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" omit-xml-declaration="yes"/>
  <xsl:param name="langToRender" select="''"/>
  <xsl:template match="*">
    <xsl:variable name="lang" select="(@xml:lang | @language)[1]"/>
    <xsl:if test="not($lang) or $langToRender = '' or starts-with($lang, $langToRender)">
      <dl>
        <dt><xsl:value-of select="local-name()"/></dt>
        <dd>
          <xsl:choose>
            <xsl:when test="*"><xsl:apply-templates select="*"/></xsl:when>
            <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
          </xsl:choose>
        </dd>
      </dl>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
