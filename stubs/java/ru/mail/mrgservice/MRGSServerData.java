// Stand-in for the MRGS SDK's MRGSServerData: only its delegate type.
package ru.mail.mrgservice;

public class MRGSServerData {
    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap mrgsMap);

        void loadPromoBannersDidFinished(MRGSMap mrgsMap);
    }
}
