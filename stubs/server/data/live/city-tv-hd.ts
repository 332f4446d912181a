stub stream city-tv-hd.ts
