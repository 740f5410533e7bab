package ixteno.com.csr.csrmeshlibrary;

public final class R {
    private R(){};  //cannot be instantiated
}
