package TelroZa;

/**
 * Connection constructs a Parser and uses nothing of it; the stanzas are read by XMLReader.
 */
public class Parser {
}
