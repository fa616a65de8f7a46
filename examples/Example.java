import com.IOUtils;
import com.eltevel.NativesInit;

// Unpacks the libraries named on the command line, as a caller does before System.load.
public class Example {
    public static void main(String[] args) {
        String folder = "natives-init-example/native";
        NativesInit.addLibraries(args);
        NativesInit.extractNatives("native", folder, true);
        // toUserhome_path ends the result with "/", so each name can be joined straight onto dir.
        String dir = IOUtils.toUserhome_path(folder + "/" + NativesInit.getOs());
        for (String name : args) {
            System.out.println("unpacked " + dir + name);
        }
        System.out.println("inited at " + NativesInit.initedTimeMills(folder));
    }
}
