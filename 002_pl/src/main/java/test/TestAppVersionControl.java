package test;

import java.util.ArrayList;
import java.util.Collections;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;

public class TestAppVersionControl {

    public static void main(String[] args) {
        ArrayList<IAppVersion> versions = new ArrayList<>();

        // Entries are added out of order, for example 39.9 before 39.7 and 39.0, so the printed
        // list shows what the sort produced.
        versions.add(TAppVersionFactory.createAppVersion(7, 1,39,  9));
        versions.add(TAppVersionFactory.createAppVersion(7, 1,39,  7));
        versions.add(TAppVersionFactory.createAppVersion(7, 1,39,  0));
        versions.add(TAppVersionFactory.createAppVersion(7, 1, 40,  1));
        versions.add(TAppVersionFactory.createAppVersion(7, 1, 41,  9));
        versions.add(TAppVersionFactory.createAppVersion(7, 1,28,  128));
        versions.add(TAppVersionFactory.createAppVersion(7, 1,39,  129));
        versions.add(TAppVersionFactory.createAppVersion(7, 1,  40,   0));
        versions.add(TAppVersionFactory.createAppVersion(7, 1,39,  121));
        versions.add(TAppVersionFactory.createAppVersion(7, 1, 39,  140));
       versions.add(TAppVersionFactory.createAppVersion(7, 1,35,  0));
       versions.add(TAppVersionFactory.createAppVersion(7, 1, 38,  0));
        versions.add(TAppVersionFactory.createAppVersion(7, 1, 38,  11));
        versions.add(TAppVersionFactory.createAppVersion(7, 1, 38,  127));
        versions.add(TAppVersionFactory.createAppVersion(7, 1,38,  131));
        versions.add(TAppVersionFactory.createNullAppVersion()  );
        System.out.println("isTestVersion"+ TAppVersionFactory.createAppVersion(7, 1,39,  6).isTestVersion());
        // Collections.sort requires IAppVersion to be Comparable; where the null version lands
        // depends on its compareTo.
        Collections.sort(versions);
        for(IAppVersion version : versions){
            System.out.println(version.toStringFormatted());
        }



    }
}
