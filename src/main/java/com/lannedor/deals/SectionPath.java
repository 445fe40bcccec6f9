/*
 * Holds a position as a section number and a row within that section.
 */
package com.lannedor.deals;

class SectionPath {
	int sectionNum;
	int row;
}
