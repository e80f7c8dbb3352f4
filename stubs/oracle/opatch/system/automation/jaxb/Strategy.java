// Stand-in for the automation schema's bindings: a patching strategy.
package oracle.opatch.system.automation.jaxb;

public class Strategy {
}
