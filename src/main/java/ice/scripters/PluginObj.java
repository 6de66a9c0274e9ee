/*
 * Plain holder for a plugin's description, filename, length and name, each kept as a string.
 */
package ice.scripters;

class PluginObj {
	   String  description;
	   String  filename;
	   String  length;
	   String  name;
}
