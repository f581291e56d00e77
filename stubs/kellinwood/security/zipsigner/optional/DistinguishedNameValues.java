// Stand-in for kellinwood zipsigner's DistinguishedNameValues (not on Maven Central): the parts of a
// certificate's subject name, as a BouncyCastle X500Name (country first, common name last).
package kellinwood.security.zipsigner.optional;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class DistinguishedNameValues {

    private final Map<ASN1ObjectIdentifier, String> values = new HashMap<>();

    public void setCommonName(String commonName) {
        values.put(BCStyle.CN, commonName);
    }

    public void setOrganizationalUnit(String organizationalUnit) {
        values.put(BCStyle.OU, organizationalUnit);
    }

    public void setOrganization(String organization) {
        values.put(BCStyle.O, organization);
    }

    public void setCountry(String country) {
        values.put(BCStyle.C, country);
    }

    X500Name getX500Name() {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        for (ASN1ObjectIdentifier part : new ASN1ObjectIdentifier[] {BCStyle.C, BCStyle.O, BCStyle.OU, BCStyle.CN})
            if (values.containsKey(part))
                builder.addRDN(part, values.get(part));
        return builder.build();
    }
}
