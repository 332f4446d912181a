stub stream city-tv-fhd.ts
