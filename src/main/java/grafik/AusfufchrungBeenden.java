package grafik;

@SuppressWarnings("serial")
public class AusfufchrungBeenden extends Error{

}
